/*
 * Bean for one comment, either built empty or read from a JSON object, with getters and setters
 * for most fields.
 */
package com.pribelor.magics.entity;

import org.json.JSONObject;

/**
 * A comment on a post of the older service.
 */
public class Comment {
	private String id;
	private String oid;
	private String uid;
	private String avatar;
	private String text;
	private String cUserName;
	private long cTime;
	private String uName;
	private String fid;

	/**
	 * Leaves every field null or 0.
	 */
	public Comment() {
	}

	/**
	 * Missing keys give "" or 0 instead of failing. The JSON keys differ from the field names: uid
	 * comes from "cid", cUserName from "cName" and avatar from "cAvatar". fid is not read and
	 * stays null until setFid.
	 */
	public Comment(JSONObject json) {
		id = json.optString("id");
		oid = json.optString("oid");
		uid = json.optString("cid");
		cUserName = json.optString("cName");
		avatar = json.optString("cAvatar");
		text = json.optString("text");
		cTime = json.optLong("ctime");
		uName = json.optString("uName");
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOid() {
		return oid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getcUserName() {
		return cUserName;
	}

	public void setcUserName(String cUserName) {
		this.cUserName = cUserName;
	}

	public long getcTime() {
		return cTime;
	}

	public void setcTime(long cTime) {
		this.cTime = cTime;
	}

	public String getuName() {
		return uName;
	}

	public void setuName(String uName) {
		this.uName = uName;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}
}
