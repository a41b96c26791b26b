package com.dratatec.basic.http;

import android.content.Context;

import java.io.InterruptedIOException;
import java.net.BindException;
import java.net.SocketTimeoutException;
import java.util.Collection;

import org.apache.http.client.HttpResponseException;

/**
 * The callback of one request sent through {@link HttpClient2}. Every hook is optional.
 * <p>
 * Order: the start hooks on the main thread (resetState, onPreRequest, onPrepare, onStart(),
 * onStart(Context)); then, for a 2xx answer with a body, the parse chain on the worker thread
 * (doInBackground, by default parseResponse, by default parseResult, by default parse, by default
 * asObject, by default the body itself) and onNoData (for an empty list) and onSuccess
 * on the main thread; a 2xx answer without a body goes to onNoArFound. Any other status goes to
 * onFailure(Context, status, body). A request that got no answer goes to onNetworkUnavailable,
 * onTimeout, onCancel or onError(BindException), all of which end, by default, in
 * onNetworkError; a parse that throws goes to onFailure(Context). Last, on the main thread,
 * onFinish, onEnd and onRelease. A failure hook that is not overridden hands on to the next
 * form of the same event, so each event reaches the one form a subclass overrides.
 */
public abstract class HttpCallback {
	protected String[] args;
	protected String[] params;
	private Context ownerContext;
	private boolean reportProgress;
	private Object extra;
	private Throwable lastError;
	private Context lastContext;

	public HttpCallback(String... args) {
		this.args = args;
		this.params = args;
	}

	/** progress: whether onLoading is called while the answer is read; the last flag is not read. */
	public HttpCallback(Context context, boolean progress, boolean unused) {
		this.ownerContext = context;
		this.reportProgress = progress;
	}

	public Object getExtra() {
		return extra;
	}

	public void setExtra(Object extra) {
		this.extra = extra;
	}

	// ---- start hooks (main thread) ----

	public void resetState() {
	}

	public void onPreRequest() {
	}

	public void onPrepare(Context context) {
	}

	public void onStart() {
	}

	public void onStart(Context context) {
	}

	public void onLoading(long count, long current) {
	}

	// ---- parse chain (worker thread) ----

	public Object doInBackground(String response) {
		return parseResponse(response);
	}

	public Object parseResponse(String response) {
		return parseResult(response);
	}

	public Object parseResult(String response) {
		return parse(response);
	}

	public Object parse(String response) {
		return asObject(response);
	}

	public Object asObject(String response) {
		return response;
	}

	// ---- success (main thread) ----

	public void onSuccess(Object result) {
		if (result instanceof String) {
			onSuccess((String) result);
		}
	}

	public void onSuccess(String data) {
	}

	public void onNoData(Context context) {
	}

	public void onNoArFound(Context context) {
	}

	// ---- an answer with an error status ----

	public void onFailure(Context context, int statusCode, String message) {
		onError(context, statusCode, message);
	}

	public void onError(Context context, int statusCode, String message) {
		onServerError(context, statusCode, message);
	}

	public void onServerError(Context context, int statusCode, String message) {
		onFailure(new HttpResponseException(statusCode, message), String.valueOf(statusCode), message);
	}

	// ---- no answer ----

	public void onNetworkUnavailable(Context context) {
		onNetworkError(context);
	}

	public void onTimeout(Context context) {
		onNetworkError(context);
	}

	public void onCancel(Context context) {
		onNetworkError(context);
	}

	public void onError(BindException e) {
		onNetworkError(lastContext);
	}

	public void onNetworkError(Context context) {
		onFailure(context);
	}

	public void onFailure(Context context) {
		onError(context);
	}

	public void onError(Context context) {
		Throwable error = lastError;
		onFailure(error, "-1", error == null ? null : error.getMessage());
	}

	// ---- the last forms of every failure ----

	public void onFailure(Throwable t, String errorNo, String strMsg) {
		if (t instanceof Exception) {
			onError((Exception) t);
		}
	}

	public void onError(Exception e) {
	}

	// ---- end (main thread) ----

	public void onFinish() {
	}

	public void onEnd() {
	}

	public void onRelease(Context context) {
	}

	// ---- called by HttpClient2 ----

	final Context contextOr(Context context) {
		return context != null ? context : ownerContext;
	}

	final boolean reportsProgress() {
		return reportProgress;
	}

	final void dispatchStart(Context context) {
		resetState();
		onPreRequest();
		onPrepare(context);
		onStart();
		onStart(context);
	}

	final void dispatchSuccess(Context context, Object result) {
		if ((result instanceof Collection && ((Collection<?>) result).isEmpty())
				|| (result instanceof Object[] && ((Object[]) result).length == 0)) {
			onNoData(context);
		}
		onSuccess(result);
	}

	final void dispatchNoBody(Context context) {
		onNoArFound(context);
	}

	final void dispatchStatus(Context context, int status, String body) {
		onFailure(context, status, body);
	}

	final void dispatchNoNetwork(Context context) {
		onNetworkUnavailable(context);
	}

	final void dispatchError(Context context, Throwable error) {
		lastError = error;
		lastContext = context;
		if (error instanceof SocketTimeoutException) {
			onTimeout(context);
		} else if (error instanceof InterruptedIOException) {
			onCancel(context);
		} else if (error instanceof BindException) {
			onError((BindException) error);
		} else if (error instanceof java.io.IOException) {
			onNetworkError(context);
		} else {
			onFailure(context);
		}
	}

	final void dispatchFinish(Context context) {
		onFinish();
		onEnd();
		onRelease(context);
	}
}
