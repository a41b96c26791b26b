/*
 * Stores a circle message as a row in a per-user history table, adding a message type and an
 * integer read state that defaults to 0 to the fields it copies from a CircleMessageBean.
 */
package com.pribelor.magics.entity;

import android.content.Context;

import com.pribelor.magics.app.PribeLorApplication;
import com.dratatec.basic.db.Column;

public class CircleHistoryBean extends BasicMessageBean {
	@Column(type="integer")
    private int messageType = 1;
	@Column(type="integer",defaultValue="0")
    private int readState;

	/**
	 * Overwrites this row's shared fields with those of c, so c must not be null.
	 */
	public void setCircleMessageBean(CircleMessageBean c){
	    id = c.getId();
	    
        url = c.getUrl();
        text = c.getText();

        textTop = c.getTextTop();
        createTime = c.getCreateTime();
        fromId = c.getFromId();
        toId = c.getToId();
        setMessageType(c.getMessageType());
        fromName = c.getFromName();
        fromAvatar = c.getFromAvatar();
        source_sound_name = c.getSource_sound_name();
    }

    /**
     * With user id 42 this returns CIRCLE_HISTORY_TABLE_42; when no user is logged in it returns
     * CIRCLE_HISTORY_TABLE_default.
     */
    public static String getTableNameToUser(Context context) {
        String userId = "default";
        if(PribeLorApplication.getUser(context)!=null){
            userId = PribeLorApplication.getUser(context).getUserId();
        }
        return "CIRCLE_HISTORY_TABLE_"+userId;
    }
    public static String getTableNameToUser() {
        return getTableNameToUser(PribeLorApplication.getInstance());
    }
	public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getReadState() {
        return readState;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }
}
