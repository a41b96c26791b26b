/*
 * Stores one user's two integer settings for one group, keyed by user id and group id. Unlike the
 * other entities here, it has no per-user table-name helper.
 */
package com.pribelor.magics.entity;

import com.dratatec.basic.db.DbEntity;
import com.dratatec.basic.db.Column;

public class GroupSettingsBean extends DbEntity {

    @Column
    private String userId;
    @Column
    private String groupId;
    /**
     * Both settings start at 1, in the column default and in the field initializer, so a new
     * object and a new row agree.
     */
    @Column(defaultValue = "1", type = "integer")
    private int sendMessageGroup=1;
    @Column(defaultValue = "1", type = "integer")
    private int messageNotDisturb=1;

    public GroupSettingsBean() {
    }

    public String getGroupId() {
        return groupId;
    }

    public int getMessageNotDisturb() {
        return messageNotDisturb;
    }

    public int getSendMessageGroup() {
        return sendMessageGroup;
    }

    public String getUserId() {
        return userId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setMessageNotDisturb(int messageNotDisturb) {
        this.messageNotDisturb = messageNotDisturb;
    }

    public void setSendMessageGroup(int sendMessageGroup) {
        this.sendMessageGroup = sendMessageGroup;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    

}
