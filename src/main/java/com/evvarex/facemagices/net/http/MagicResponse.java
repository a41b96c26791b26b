package com.evvarex.facemagices.net.http;

/** The answer of a MagicRequest: its HTTP status (0 when no answer came) and body. */
public class MagicResponse {
	public int status;
	public Object body;

	public boolean isSuccessful() {
		return status == 200;
	}

	public boolean isFailed() {
		return !isSuccessful();
	}
}
