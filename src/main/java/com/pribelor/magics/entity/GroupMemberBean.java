/*
 * A group member held as a UserInfoBean, built from an id and a nickname or from JSON.
 */
package com.pribelor.magics.entity;

import com.pribelor.magics.app.PribeLorApplication;

import org.json.JSONObject;

public class GroupMemberBean extends UserInfoBean {

    public GroupMemberBean() {
    }
    public GroupMemberBean(String userId, String nickname) {
        setId(userId);
        setUserName(nickname);
    }

    public GroupMemberBean(JSONObject json) {
        super(json);
    }

    /**
     * Returns CHAT_HISTORY_TABLE_ followed by the logged-in user's id, or by default when no user
     * is logged in.
     */
    public static String getTableNameToUser() {
        String userId = "default";
        if (PribeLorApplication.getUser(PribeLorApplication.getInstance()) != null) {
            userId = PribeLorApplication.getUser(PribeLorApplication.getInstance()).getUserId();
        }
        return "CHAT_HISTORY_TABLE_" + userId;
    }

}
