package com.evvarex.facemagices.net.entity;

/** A MagicApi request: the request type set when it was made, and its URL. */
public class NetRequest {
	public int type;
	public String url;

	public NetRequest(int type, String url) {
		this.type = type;
		this.url = url;
	}
}
