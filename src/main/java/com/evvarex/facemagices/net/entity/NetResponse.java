/*
 * The result of a MagicApi call: a success flag fixed at construction and a body of any type.
 */
package com.evvarex.facemagices.net.entity;

/** The answer of a MagicApi request. */
public class NetResponse {
	public Object body;
	private final boolean success;

	public NetResponse(boolean success, Object body) {
		this.success = success;
		this.body = body;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isFailed() {
		return !success;
	}
}
