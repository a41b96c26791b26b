/*
 * Bean for one message, either built empty or read from JSON. A nested "status" object is parsed
 * into a Post, and that post's first attachment image is copied into imageUrl. The setters replace
 * single fields without rebuilding the linked ones.
 */
package com.pribelor.magics.entity;

import org.json.JSONObject;

/**
 * A message of the older service (private letter, comment, like).
 */
public class Message {
	private String id;
	private String oid;
	private int mark;
	private int type;
	private long cTime;
	private String text;
	private String uid;
	private String fid;
	private String fAvatar;
	private String fName;
	private String uAvatar;
	private String uName;
	private String pid;
	private JSONObject status;
	private Post post;
	private String imageUrl;

	public Message() {
	}

	/**
	 * Reads a message of the older service; its "status" is the post it refers to.
	 */
	public Message(JSONObject json) {
		id = json.optString("id");
		oid = json.optString("oid");
		// optInt and optLong give 0 for missing or non-numeric values, and optString gives "" for
		// missing keys.
		mark = json.optInt("mark");
		type = json.optInt("type");
		cTime = json.optLong("ctime");
		text = json.optString("text");
		uid = json.optString("uid");
		fid = json.optString("fid");
		fAvatar = json.optString("fAvatar");
		fName = json.optString("fName");
		uAvatar = json.optString("uAvatar");
		uName = json.optString("uName");
		pid = json.optString("pid");
		// optJSONObject returns null when "status" is absent or not an object; post and imageUrl
		// then stay null.
		status = json.optJSONObject("status");
		if (status != null) {
			post = new Post(status);
			// Copied once; it is "" when the post has no attachment, because Post sets it to ""
			// before reading attachments.
			imageUrl = post.getImageUrl();
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public void setMark(int mark) {
		this.mark = mark;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getcTime() {
		return cTime;
	}

	public void setcTime(long cTime) {
		this.cTime = cTime;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getfAvatar() {
		return fAvatar;
	}

	public void setfAvatar(String fAvatar) {
		this.fAvatar = fAvatar;
	}

	public String getfName() {
		return fName;
	}

	public void setfName(String fName) {
		this.fName = fName;
	}

	public String getuAvatar() {
		return uAvatar;
	}

	public void setuAvatar(String uAvatar) {
		this.uAvatar = uAvatar;
	}

	public String getuName() {
		return uName;
	}

	public void setuName(String uName) {
		this.uName = uName;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public JSONObject getStatus() {
		return status;
	}

	/**
	 * Replaces only the JSON; post and imageUrl keep their earlier values until their own setters
	 * are called.
	 */
	public void setStatus(JSONObject status) {
		this.status = status;
	}

	public Post getPost() {
		return post;
	}

	public void setPost(Post post) {
		this.post = post;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
