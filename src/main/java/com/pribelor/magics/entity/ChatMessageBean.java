/*
 * Chat message row that adds read, send and overall state plus a smile url to the shared message
 * fields, stored in a per-user table. A message is either built fresh with a random uuid or copied
 * from another message.
 */
package com.pribelor.magics.entity;

import android.content.Context;

import com.pribelor.magics.app.PribeLorApplication;
import com.dratatec.basic.db.Column;

import java.util.UUID;

public class ChatMessageBean extends BasicMessageBean {

	@Column(type = "integer")
	private int readState;

	@Column(type = "integer")
	private int sendState;

	@Column(type = "varchar", defaultValue = "")
	private String smileurl = "";

	@Column(type = "integer")
	private int state;

	public ChatMessageBean() {
		this.setUuid(UUID.randomUUID().toString());
	}

	/**
	 * This constructor does not call the no-argument one, so no new UUID is drawn and the copy
	 * keeps the source's uuid and _id. Fields not listed here, such as id, huid, moveTop, the
	 * praise counts, the location fields and the video fields, keep their initial values.
	 */
	public ChatMessageBean(ChatMessageBean cmb) {
		this.set_id(cmb.get_id());
		this.url = cmb.getUrl();
		this.width = cmb.getWidth();
		this.height = cmb.getHeight();
		this.textTop = cmb.getTextTop();
		this.text = cmb.getText();
		this.createTime = cmb.getCreateTime();
		this.fromId = cmb.getFromId();
		this.fromName = cmb.getFromName();
		this.fromAvatar = cmb.getFromAvatar();
		this.toId = cmb.getToId();
		this.uuid = cmb.getUuid();
		this.attrTag = cmb.getAttrTag();
		this.state = cmb.getState();
		this.sendState = cmb.getSendState();
		this.readState = cmb.getReadState();
		this.arText = cmb.getArText();
		this.smileurl = cmb.getSmileurl();
		this.source_sound_name = cmb.getSource_sound_name();
	}

	public static String getTableNameToUser() {
		return getTableNameToUser(PribeLorApplication.getInstance());
	}

	/**
	 * Names tables the same way as the chat history table, e.g. CHAT_MESSAGE_TABLE_42, with a
	 * "default" suffix when there is no user.
	 */
	public static String getTableNameToUser(Context mContext) {
		return "CHAT_MESSAGE_TABLE_" + (PribeLorApplication.getUser(mContext) != null ? PribeLorApplication
				.getUser(mContext).getUserId() : "default");
	}

	public int getReadState() {
		return readState;
	}

	public int getSendState() {
		return sendState;
	}

	public String getSmileurl() {
		return smileurl;
	}

	public int getState() {
		return state;
	}

	public void setReadState(int readState) {
		this.readState = readState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	public void setSmileurl(String smileurl) {
		this.smileurl = smileurl;
	}

	public void setState(int state) {
		this.state = state;
	}
}
