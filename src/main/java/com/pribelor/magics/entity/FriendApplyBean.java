/*
 * Stores a friend request for the logged-in user: sender and receiver ids, the sender's name,
 * gender, avatar and huid, the request text and type, an unread value and a message id. It is a
 * plain DbEntity with getters and setters, and its rows live in a table named after the user's id.
 */
package com.pribelor.magics.entity;

import android.content.Context;

import com.pribelor.magics.app.PribeLorApplication;
import com.dratatec.basic.db.DbEntity;
import com.dratatec.basic.db.Column;

public class FriendApplyBean extends DbEntity {

    @Column
    private String fromId;
    @Column
    private String  toId;
    @Column
    private String fromName;
    @Column
    private String gender;
    @Column
    private String fromAvatar;
    @Column
    private String text;
    private String createTime;
    @Column
    private String type;
    /**
     * The column is declared integer with default 1, but the field is a String, so callers read
     * and write it as text such as "1".
     */
    @Column(type="integer",defaultValue="1")
    private String unread;
    private int state;
    @Column
    private String huid;
    /**
     * msgId is protected rather than private, so subclasses can use it directly.
     */
    @Column
    protected String msgId;

    public String getCreateTime() {
        return createTime;
    }
    public String getFromAvatar() {
        return fromAvatar;
    }
    public String getFromId() {
        return fromId;
    }
    public String getFromName() {
        return fromName;
    }
    public String getHuid() {
        return huid;
    }

    public String getMsgId() {
        return msgId;
    }

    public int getState() {
        return state;
    }
    public String getText() {
        return text;
    }

    public String getToId() {
        return toId;
    }
    public String getType() {
        return type;
    }
    
    public String getUnread() {
        return unread;
    }
    /**
     * Gives FRIEND_APPLY_TABLE_42 for user id 42, or FRIEND_APPLY_TABLE_default when no user is
     * logged in.
     */
    public static String getTableNameToUser(Context context) {
        String userId = "default";
        if(PribeLorApplication.getUser(context)!=null){
            userId = PribeLorApplication.getUser(context).getUserId();
        }
        return "FRIEND_APPLY_TABLE_"+userId;
    }
    
    public static String getTableNameToUser() {
        return getTableNameToUser(PribeLorApplication.getInstance());
    }
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
    public void setFromAvatar(String fromAvatar) {
        this.fromAvatar = fromAvatar;
    }
    public void setFromId(String fromId) {
        this.fromId = fromId;
    }
    public void setFromName(String fromName) {
        this.fromName = fromName;
    }
    public void setHuid(String huid) {
        this.huid = huid;
    }
    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
    public void setState(int state) {
        this.state = state;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public void setType(String type) {
        this.type = type;
    }

    
    public void setUnread(String unread) {
        this.unread = unread;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    
    
}
