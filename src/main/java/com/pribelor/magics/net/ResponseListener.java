package com.pribelor.magics.net;

/**
 * The listener of {@link RequestManager}: the answer (the body, or the object the request parses
 * it into) or the failure, each with the request id that was set when the request was made.
 */
public interface ResponseListener {
	void onResponse(Object response, int requestId);

	void onFailure(String message, int requestId, int statusCode);
}
