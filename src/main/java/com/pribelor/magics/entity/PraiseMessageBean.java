/*
 * A praise message stored in a table of its own for each logged-in user, adding an integer
 * readState column to BasicMessageBean.
 */
package com.pribelor.magics.entity;

import android.content.Context;

import com.pribelor.magics.app.PribeLorApplication;
import com.dratatec.basic.db.Column;

/**
 * 点赞信息实体
 */

public class PraiseMessageBean extends BasicMessageBean {

    /**
     * Uses the application instance as the Context.
     */
    public static String getTableNameToUser() {
        return getTableNameToUser(PribeLorApplication.getInstance());
    }

    /**
     * The name is PRAISE_MESSAGE_TABLE_ plus the user id, or PRAISE_MESSAGE_TABLE_default when
     * there is no user.
     */
    public static String getTableNameToUser(Context context) {
        return "PRAISE_MESSAGE_TABLE_" + (PribeLorApplication.getUser(context) != null ? PribeLorApplication.getUser(context).getUserId() : "default");
    }

    @Column(type = "integer")
    private int readState;

    public int getReadState() {
        return readState;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }
}
