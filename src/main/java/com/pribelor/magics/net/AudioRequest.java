/*
 * A Volley request that saves the downloaded bytes to a file in the audio cache directory. It
 * delivers that file's path to the listener, not the body. parseNetworkResponse runs on Volley's
 * worker thread and does the disk write; deliverResponse then hands the path to the listener. A
 * file already present under the same name counts as cached: its path is returned and the new
 * bytes are dropped.
 */
package com.pribelor.magics.net;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.pribelor.magics.app.Constant;
import com.pribelor.magics.utils.StreamUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class AudioRequest extends Request<String> {
	private final Response.Listener<String> listener;
	private final Map<String, String> headers = new HashMap<String, String>();

	public AudioRequest(int method, String url, Map<String, String> headers, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
		
		// Headers and the retry policy (15 s timeout, 2 retries, no backoff growth) are set only
		// for a non-empty URL; otherwise getHeaders returns an empty map.
		if (!TextUtils.isEmpty(url)) {
			if (headers != null) {
				this.headers.putAll(headers);
			}
			setRetryPolicy(new DefaultRetryPolicy(15000, 2, 0f));
		}
	}

	public AudioRequest(String url, Map<String, String> headers, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		this(Method.GET, url, headers, listener, errorListener);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		byte[] data = response.data;
		File file = new File(Constant.AUDIO_CACHE_PATH);
		// If the directory cannot be made, opening the file below fails and the request ends in a
		// ParseError.
		if(!file.exists()) {
			file.mkdirs();
		}
		// The file name is everything after the last '/', so ".../voice/a1.aac" is stored as
		// "a1.aac"; two URLs with the same last segment share one file.
		String name = getUrl().substring(getUrl().lastIndexOf("/")+1);
		File audioFile = new File(file.getPath(), name);
		if (!audioFile.exists()) {
			Response<String> resultResponse = null;
			OutputStream outputStream = null;
			try {
				outputStream = new FileOutputStream(audioFile);
				outputStream.write(data);
				outputStream.close();
				resultResponse = Response.success(
						audioFile.getPath(),
						HttpHeaderParser.parseCacheHeaders(response));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return Response.error(new ParseError(e));
			} catch (IOException e) {
				e.printStackTrace();
				// Removing the partial file matters because existence alone marks a cache hit for
				// later requests.
				audioFile.delete();
				return Response.error(new ParseError(e));
			} finally {
				StreamUtils.close(outputStream);
			}
			return resultResponse;
		}
		return Response.success(audioFile.getPath(), HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		notifyListener(response);
	}

	protected void notifyListener(final String filePath) {
		if (listener != null) {
			listener.onResponse(filePath);
		}
	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

}
