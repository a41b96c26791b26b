package com.dratatec.basic.http;

import java.io.IOException;

/**
 * A blocking GET for callers that already run off the main thread.
 */
public class SyncHttpClient {

	/** Returns the body of a 2xx answer, otherwise (or with no answer) null. */
	public String get(String url) {
		try {
			HttpConnector.Response response = HttpConnector.send("GET", url, null, null, null);
			return response.isSuccess() ? response.body : null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
