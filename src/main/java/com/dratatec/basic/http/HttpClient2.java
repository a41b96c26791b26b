/*
 * Runs each request in three stages: the start hooks on the main thread, then the blocking send
 * and the parse chain on a pooled worker, then one delivery hook followed by dispatchFinish back
 * on the main thread. Every public form reduces to execute with a method name, the url, an
 * optional entity array and optional headers; the json forms wrap the text in a UTF-8
 * StringEntity. When a Context is known and reports no connected network, the worker stage is
 * skipped and onNetworkUnavailable is delivered instead. A null callback sends the request with
 * nothing delivered.
 */
package com.dratatec.basic.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * Sends requests on a worker thread and hands the answer to the {@link HttpCallback} on the
 * main thread. Bodies go out with the content type held by {@link ContentTypes}.
 * The forms taking a url only are GETs (delete: DELETE); the forms taking a body are POSTs.
 */
public class HttpClient2 {
	/**
	 * Cached pool: idle threads are reused and new ones are made on demand with no upper bound;
	 * the threads are daemons, so pending requests do not keep the JVM from exiting.
	 */
	private static final ExecutorService WORKERS = Executors.newCachedThreadPool(new ThreadFactory() {
		private int count;

		@Override
		public synchronized Thread newThread(Runnable r) {
			// newThread is synchronized so count gives distinct names such as HttpClient2-1 and
			// HttpClient2-2 even when several threads are made at once.
			Thread thread = new Thread(r, "HttpClient2-" + (++count));
			thread.setDaemon(true);
			return thread;
		}
	});

	public static void get(Context context, String url, HttpCallback callback) {
		execute(context, "GET", url, null, null, callback);
	}

	public static void request(Context context, String url, HttpCallback callback) {
		execute(context, "GET", url, null, null, callback);
	}

	/** A null json makes a GET of url; otherwise json is posted to url. */
	public static void request(Context context, String json, String url, HttpCallback callback) {
		if (json == null) {
			execute(context, "GET", url, null, null, callback);
		} else {
			execute(context, "POST", url, entity(json), null, callback);
		}
	}

	public static void requestWithParams(Context context, String json, String url, HttpCallback callback) {
		request(context, json, url, callback);
	}

	public static void send(Context context, String url, HttpCallback callback) {
		execute(context, "GET", url, null, null, callback);
	}

	public static void send(String url, Context context, String json, HttpCallback callback) {
		execute(context, "POST", url, entity(json), null, callback);
	}

	public static void delete(Context context, String url, HttpCallback callback) {
		execute(context, "DELETE", url, null, null, callback);
	}

	public static void post(String url, Context context, String json, HttpCallback callback) {
		execute(context, "POST", url, entity(json), null, callback);
	}

	public static void post(Context context, String url, String json, HttpCallback callback) {
		execute(context, "POST", url, entity(json), null, callback);
	}

	public static void post(Context context, String url, HttpCallback callback, HttpEntity entity) {
		execute(context, "POST", url, new HttpEntity[] { entity }, null, callback);
	}

	public static void postEntity(String url, Context context, HttpCallback callback, Header[] headers,
			HttpEntity entity) {
		execute(context, "POST", url, new HttpEntity[] { entity }, headers, callback);
	}

	public static void postJson(String url, Context context, String json, HttpCallback callback) {
		execute(context, "POST", url, entity(json), null, callback);
	}

	public static void postJsonAsync(String url, Context context, String json, HttpCallback callback) {
		execute(context, "POST", url, entity(json), null, callback);
	}

	public static void requestByCode(String url, Context context, String json, HttpCallback callback) {
		execute(context, "POST", url, entity(json), null, callback);
	}

	public static void requestWithEntity(Context context, String url, HttpCallback callback, HttpEntity entity) {
		execute(context, "POST", url, new HttpEntity[] { entity }, null, callback);
	}

	public static void requestWithJson(Context context, String url, String json, HttpCallback callback) {
		execute(context, "POST", url, entity(json), null, callback);
	}

	/**
	 * A null json posts an empty body: zero bytes, still sent with the Content-Type header.
	 */
	private static HttpEntity[] entity(String json) {
		return new HttpEntity[] { new StringEntity(json == null ? "" : json, "UTF-8") };
	}

	private static void execute(Context requestContext, final String method, final String url,
			final HttpEntity[] entities, final Header[] headers, final HttpCallback callback) {
		// Without a callback the answer is read and dropped, failures are only printed, and no
		// Context or network check is involved.
		if (callback == null) {
			WORKERS.execute(new Runnable() {
				@Override
				public void run() {
					try {
						HttpConnector.send(method, url, entities, headers, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			return;
		}
		// The caller's Context wins; when it is null the one given to the callback constructor is
		// used, which may itself be null.
		final Context context = callback.contextOr(requestContext);
		// On the main thread the start hooks run before execute returns; from another thread they
		// are posted, so they still come before the delivery that is posted later to the same main
		// looper.
		onMain(new Runnable() {
			@Override
			public void run() {
				callback.dispatchStart(context);
			}
		});
		// A null Context or a missing ConnectivityManager counts as online, so the request is
		// tried anyway.
		if (!isNetworkAvailable(context)) {
			onMain(new Runnable() {
				@Override
				public void run() {
					try {
						// The finally makes onFinish, onEnd and onRelease run even when this hook
						// throws.
						callback.dispatchNoNetwork(context);
					} finally {
						callback.dispatchFinish(context);
					}
				}
			});
			return;
		}
		WORKERS.execute(new Runnable() {
			@Override
			public void run() {
				Runnable delivery;
				try {
					// Progress is reported only when the callback asked for it; each chunk read
					// posts one onLoading, so a large body can queue many of them on the main
					// thread.
					HttpConnector.Progress progress = !callback.reportsProgress() ? null : new HttpConnector.Progress() {
						@Override
						public void onProgress(final long total, final long current) {
							onMain(new Runnable() {
								@Override
								public void run() {
									callback.onLoading(total, current);
								}
							});
						}
					};
					final HttpConnector.Response response = HttpConnector.send(method, url, entities, headers, progress);
					// Any status outside 200-299, including 3xx, goes to the status hook with
					// whatever body the server sent.
					if (!response.isSuccess()) {
						delivery = new Runnable() {
							@Override
							public void run() {
								callback.dispatchStatus(context, response.status, response.body);
							}
						};
					} else if (response.body.length() == 0) {
						// A 2xx answer with an empty body skips the parse chain entirely.
						delivery = new Runnable() {
							@Override
							public void run() {
								callback.dispatchNoBody(context);
							}
						};
					} else {
						// Parsing runs here on the worker thread; an exception it throws is caught
						// below and, not being an IOException, ends in onFailure(Context).
						final Object result = callback.doInBackground(response.body);
						delivery = new Runnable() {
							@Override
							public void run() {
								callback.dispatchSuccess(context, result);
							}
						};
					}
				} catch (final Exception e) {
					e.printStackTrace();
					// Any exception from the send or the parse, such as a SocketTimeoutException
					// after a timeout, goes to dispatchError, which picks the hook by the
					// exception's type.
					delivery = new Runnable() {
						@Override
						public void run() {
							callback.dispatchError(context, e);
						}
					};
				}
				// Exactly one delivery was chosen above; it and the end hooks run in one
				// main-thread task, the end hooks in finally so they follow even a throwing hook.
				final Runnable result = delivery;
				onMain(new Runnable() {
					@Override
					public void run() {
						try {
							result.run();
						} finally {
							callback.dispatchFinish(context);
						}
					}
				});
			}
		});
	}

	/**
	 * Runs the task inline when already on the main looper, otherwise posts it there.
	 */
	private static void onMain(Runnable task) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			new Handler(Looper.getMainLooper()).post(task);
		}
	}

	private static boolean isNetworkAvailable(Context context) {
		if (context == null) {
			return true;
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return true;
		}
		// An active network must exist and be connected; no active network gives false.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
