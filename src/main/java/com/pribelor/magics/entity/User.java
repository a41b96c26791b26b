/*
 * Carries one user, either read from a JSON object of a user list or built empty and filled
 * through setters. The JSON constructor sets only the list fields, so username, nick and header
 * stay null until something sets them. userName (from "name") and username are separate fields.
 */
package com.pribelor.magics.entity;

import org.json.JSONObject;

/**
 * A user of the older service's lists, also used as a chat contact (username, nick, index header).
 */
public class User {
	private String uid;
	private String userName;
	private String avatar;
	private String description;
	private String level;
	private long cTime;
	private int friendShip;
	private String username;
	private String nick;
	private String header;

	public User() {
	}

	/**
	 * Reads a user of the older service's user lists.
	 */
	public User(JSONObject json) {
		// The JSON key "id" becomes uid; optString gives an empty string, not null, for a missing
		// key, so these fields are never null after this constructor.
		uid = json.optString("id");
		userName = json.optString("name");
		avatar = json.optString("avatar");
		description = json.optString("description");
		level = json.optString("level");
		// Missing or non-numeric "ctime" and "friendship" values come back as 0.
		cTime = json.optLong("ctime");
		friendShip = json.optInt("friendship");
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setcTime(long cTime) {
		this.cTime = cTime;
	}

	public int getFriendShip() {
		return friendShip;
	}

	public void setFriendShip(int friendShip) {
		this.friendShip = friendShip;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}
}
