/*
 * Per-user notification row recording a sender, a message count and text. Its table name is
 * derived from the current user in the same way as the chat tables.
 */
package com.pribelor.magics.entity;

import android.content.Context;

import com.pribelor.magics.app.PribeLorApplication;
import com.dratatec.basic.db.Column;
import com.dratatec.basic.db.DbEntity;

public class ChatNotificationBean extends DbEntity {
	@Column
	private String fromId;
	@Column
	private String fromName;
	@Column(type = "integer")
	private int messageCount;
	@Column
	private String text;
	
	public ChatNotificationBean() {
		
	}
	
	/**
	 * Sets all four columns at once, whereas the no-argument constructor leaves the strings null
	 * and the count at 0.
	 */
	public ChatNotificationBean(String fromId, String fromName, int messageCount, String text) {
		this.fromId = fromId;
		this.fromName = fromName;
		this.messageCount = messageCount;
		this.text = text;
	}
	
	public static String getTableNameToUser() {
		return getTableNameToUser(PribeLorApplication.getInstance());
	}

	/**
	 * Builds MY_CHAT_NOTIFICATION_ plus the user id, e.g. MY_CHAT_NOTIFICATION_42, and falls back
	 * to a "default" suffix when getUser returns null. getUser is called twice, once for the check
	 * and once for the id.
	 */
	public static String getTableNameToUser(Context mContext) {
		return "MY_CHAT_NOTIFICATION_" + (PribeLorApplication.getUser(mContext) != null ? PribeLorApplication
				.getUser(mContext).getUserId() : "default");
	}

	public String getFromId() {
		return fromId;
	}

	public String getFromName() {
		return fromName;
	}

	public int getMessageCount() {
		return messageCount;
	}

	public String getText() {
		return text;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public void setMessageCount(int messageCount) {
		this.messageCount = messageCount;
	}

	public void setText(String text) {
		this.text = text;
	}

}
