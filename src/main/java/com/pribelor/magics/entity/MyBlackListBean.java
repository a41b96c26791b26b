/*
 * Bean for one blocked user, read from a JSON object and read-only afterwards.
 */
package com.pribelor.magics.entity;

import org.json.JSONObject;

/**
 * A user on the logged-in user's black list.
 */
public class MyBlackListBean {
	private String id;
	private String name;
	private String avatar;

	/**
	 * A missing key leaves that field as "" rather than null.
	 */
	public MyBlackListBean(JSONObject json) {
		id = json.optString("id");
		name = json.optString("name");
		avatar = json.optString("avatar");
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}
}
