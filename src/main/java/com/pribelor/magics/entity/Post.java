/*
 * Bean for one post, stored through DbEntity and Serializable, and built either empty or from a
 * JSON object. The JSON constructor copies the text and count fields, then takes zipUrl and
 * imageUrl from the first entry of "attachments". huid, operate and selected are never read from
 * JSON and change only through their setters.
 */
package com.pribelor.magics.entity;

import com.dratatec.basic.db.DbEntity;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A post of the older post wall (a status with its first attachment's image and game package).
 */
public class Post extends DbEntity implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized posts readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String uid;
	private String huid;
	private String userName;
	private String avatar;
	private String status;
	/**
	 * The counts are kept as strings; optString turns a JSON number such as 12 into "12".
	 */
	private String repostCount;
	private String favoriteCount;
	private String prosCount;
	private String clickCount;
	private String commentCount;
	private long cTime;
	private String tags;
	private String type;
	private String url;
	private String imageUrl;
	private String zipUrl;
	private String isPraise;
	/**
	 * Not read from JSON; they stay 0 and false until set.
	 */
	private int operate;
	private boolean selected;

	/**
	 * Leaves every field null, 0 or false, including zipUrl and imageUrl.
	 */
	public Post() {
	}

	public Post(JSONObject json) {
		// A missing key gives "" for strings and 0 for ctime.
		id = json.optString("id");
		uid = json.optString("uid");
		userName = json.optString("userName");
		avatar = json.optString("avatar");
		status = json.optString("status");
		repostCount = json.optString("repostCount");
		favoriteCount = json.optString("favoriteCount");
		prosCount = json.optString("prosCount");
		clickCount = json.optString("clickCount");
		commentCount = json.optString("commentCount");
		cTime = json.optLong("ctime");
		tags = json.optString("tags");
		type = json.optString("type");
		isPraise = json.optString("isPraise");
		url = json.optString("url");
		// Set to "" first, so after this constructor both are non-null even when there is no
		// attachment.
		zipUrl = "";
		imageUrl = "";
		JSONArray attachments = json.optJSONArray("attachments");
		// null if "attachments" is absent, empty or its first entry is not an object. Only the
		// first entry counts: with [{"url":"a.zip","imageUrl":"a.png"},{...}], zipUrl becomes
		// "a.zip" and imageUrl becomes "a.png".
		JSONObject attachment = attachments == null ? null : attachments.optJSONObject(0);
		if (attachment != null) {
			zipUrl = attachment.optString("url");
			imageUrl = attachment.optString("imageUrl");
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getHuid() {
		return huid;
	}

	public void setHuid(String huid) {
		this.huid = huid;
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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRepostCount() {
		return repostCount;
	}

	public void setRepostCount(String repostCount) {
		this.repostCount = repostCount;
	}

	public String getFavoriteCount() {
		return favoriteCount;
	}

	public void setFavoriteCount(String favoriteCount) {
		this.favoriteCount = favoriteCount;
	}

	public String getProsCount() {
		return prosCount;
	}

	public void setProsCount(String prosCount) {
		this.prosCount = prosCount;
	}

	public String getClickCount() {
		return clickCount;
	}

	public void setClickCount(String clickCount) {
		this.clickCount = clickCount;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public long getcTime() {
		return cTime;
	}

	public void setcTime(long cTime) {
		this.cTime = cTime;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getZipUrl() {
		return zipUrl;
	}

	public void setZipUrl(String zipUrl) {
		this.zipUrl = zipUrl;
	}

	public String getIsPraise() {
		return isPraise;
	}

	public void setIsPraise(String isPraise) {
		this.isPraise = isPraise;
	}

	public int getOperate() {
		return operate;
	}

	public void setOperate(int operate) {
		this.operate = operate;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
