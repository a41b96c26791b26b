/*
 * Stores one friend message entry per row, with a name, creation time, user id, state, image URL
 * and day index, in a table named after the logged-in user. Apart from the table-name helpers, it
 * has only getters and setters.
 */
package com.pribelor.magics.entity;

import android.content.Context;

import com.pribelor.magics.app.PribeLorApplication;
import com.dratatec.basic.db.DbEntity;
import com.dratatec.basic.db.Column;

public class FriendMessageBean extends DbEntity {
	@Column
	private String name;
	@Column
	private String ctime;
	@Column
	private String uid;
	@Column(type = "integer")
	private int state;
	@Column
	private String img_url;
	@Column
	private String index_day;

	/**
	 * Uses the application instance as the context for the lookup below.
	 */
	public static String getTableNameToUser() {
		return getTableNameToUser(PribeLorApplication.getInstance());
	}

	/**
	 * With user id 42 this returns FRIEND_MESSAGE_TABLE_42; with no logged-in user the suffix is
	 * default.
	 */
	public static String getTableNameToUser(Context context) {
		String userId = "default";
		if (PribeLorApplication.getUser(context) != null) {
			userId = PribeLorApplication.getUser(context).getUserId();
		}
		return "FRIEND_MESSAGE_TABLE_" + userId;
	}

	public String getCtime() {
		return ctime;
	}

	public String getImg_url() {
		return img_url;
	}

	public String getIndex_day() {
		return index_day;
	}

	public String getName() {
		return name;
	}

	public int getState() {
		return state;
	}

	public String getUid() {
		return uid;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public void setIndex_day(String index_day) {
		this.index_day = index_day;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
