/*
 * Extends ChatMessageBean into a group chat history row for the logged-in user, adding channel id,
 * channel name and group style. Besides the copy constructor, it has two fill methods. One turns a
 * PraiseMessageBean into an entry with a fixed sender; the other copies the basic fields of a
 * ChatMessageBean.
 */
package com.pribelor.magics.entity;

import android.content.Context;

import com.pribelor.magics.app.PribeLorApplication;
import com.dratatec.basic.db.Column;

public class GroupChatHistoryBean extends ChatMessageBean {
    @Column
    private String channelId;
    @Column
    private String channelName;

    /**
     * Group style starts as "0" in the object.
     */
    @Column
    private String groupStyle = "0";
    
    /**
     * The copy carries the same _id and uuid as the source, so it refers to the same stored row
     * and message.
     */
    public GroupChatHistoryBean(GroupChatHistoryBean bean){
        this.set_id(bean.get_id());
        this.url = bean.getUrl();
        this.width = bean.getWidth();
        this.height = bean.getHeight();
        this.textTop = bean.getTextTop();
        this.text = bean.getText();
        this.createTime = bean.getCreateTime();
        this.fromId = bean.getFromId();
        this.fromName = bean.getFromName();
        this.fromAvatar = bean.getFromAvatar();
        this.toId = bean.getToId();
        this.uuid = bean.getUuid();
        this.attrTag = bean.getAttrTag();
        this.setState(bean.getState());
        this.setSendState(bean.getSendState());
        this.setReadState(bean.getReadState());
        this.arText = bean.getArText();
        this.setSmileurl(bean.getSmileurl());
        this.groupStyle = bean.getGroupStyle();
        this.channelName = bean.getChannelName();
        
    }
    public GroupChatHistoryBean() {
    }

    public String getChannelId() {
        return channelId;
    }
    
    /**
     * Gives GROUP_CHAT_HISTORY_TABLE_42 for user id 42, or the default suffix when no user is
     * logged in.
     */
    public static String getTableNameToUser(Context context) {
        String userId = "default";
        if(PribeLorApplication.getUser(context)!=null){
            userId = PribeLorApplication.getUser(context).getUserId();
        }
        return "GROUP_CHAT_HISTORY_TABLE_"+userId;
    }
    public static String getTableNameToUser() {
        return getTableNameToUser(PribeLorApplication.getInstance());
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    /**
     * Fills this row from a praise message and forces state to 1. The sender is replaced by the
     * fixed id -12 and a fixed display name, while the avatar still comes from the praise bean.
     * createTime is left unchanged.
     */
    public void setPraiseMessageBean(PraiseMessageBean bean){
        this.url = bean.getUrl();
        this.text = bean.getText();
        this.setState(1);
        this.toId = bean.getToId();
        this.fromAvatar=bean.getFromAvatar();
        this.fromId="-12";
        this.fromName = "收到的赞";
    }
    /**
     * Copies url, text, state, time, receiver and sender fields from a chat message; the row's
     * other fields keep their current values.
     */
    public void setChatDriftBean(ChatMessageBean bean){
        this.url = bean.getUrl();
        this.text = bean.getText();
        this.setState(bean.getState());
        this.createTime = bean.getCreateTime();
        this.toId = bean.getToId();
        this.fromName = bean.getFromName();
        this.fromId = bean.getFromId();
        this.fromAvatar = bean.getFromAvatar();
    }

    public String getGroupStyle() {
        return groupStyle;
    }

    public void setGroupStyle(String groupStyle) {
        this.groupStyle = groupStyle;
    }

}
