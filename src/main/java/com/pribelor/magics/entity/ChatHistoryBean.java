/*
 * Chat history row that adds a state and an unread count to the shared message fields. It is
 * stored in a table named for each user and is filled either from a chat message or from a praise
 * message.
 */
package com.pribelor.magics.entity;

import android.content.Context;

import com.pribelor.magics.app.PribeLorApplication;
import com.dratatec.basic.db.Column;

public class ChatHistoryBean extends BasicMessageBean {

	@Column(type = "integer")
	private int state;

	/**
	 * 未读计数
	 */
	@Column(type = "integer")
	private int unread;

	public static String getTableNameToUser() {
		return getTableNameToUser(PribeLorApplication.getInstance());
	}

	/**
	 * Appends the user id, giving CHAT_HISTORY_TABLE_42, or the suffix "default" when getUser
	 * returns null.
	 */
	public static String getTableNameToUser(Context mContext) {
		return "CHAT_HISTORY_TABLE_" + (PribeLorApplication.getUser(mContext) != null ? PribeLorApplication
				.getUser(mContext).getUserId() : "default");
	}

	public int getState() {
		return state;
	}

	public int getUnread() {
		return unread;
	}

	/**
	 * Copies the summary fields and the state from a chat message, leaving unread and the other
	 * inherited fields as they were.
	 */
	public void setChatDriftBean(ChatMessageBean cb) {
		this.url = cb.getUrl();
		this.text = cb.getText();
		this.state = cb.getState();
		this.createTime = cb.getCreateTime();
		this.toId = cb.getToId();
		this.fromName = cb.getFromName();
		this.fromId = cb.getFromId();
		this.fromAvatar = cb.getFromAvatar();
	}

	/**
	 * Fixes the sender id to "-12" with a constant name and sets the state to 1; createTime is not
	 * copied.
	 */
	public void setPraiseMessageBean(PraiseMessageBean pb) {
		this.url = pb.getUrl();
		this.text = pb.getText();
		this.state = 1;
		this.toId = pb.getToId();
		this.fromAvatar = pb.getFromAvatar();
		this.fromId = "-12";
		this.fromName = "收到的赞";
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}
}
