/*
 * Keeps every column of LiveMessageBean but stores them under a per-user table named
 * "MY_SUBSCRIBE_LIVE_MESSAGE_" plus the signed-in user's id, or "default" when there is none. The
 * no-argument form uses the application instance as the context.
 */
package com.pribelor.magics.entity;

import android.content.Context;

import com.pribelor.magics.app.PribeLorApplication;

public class MySubscribeLiveMessageBean extends LiveMessageBean {

    public static String getTableNameToUser() {
        return getTableNameToUser(PribeLorApplication.getInstance());
    }

    public static String getTableNameToUser(Context context) {
        return "MY_SUBSCRIBE_LIVE_MESSAGE_" + (PribeLorApplication.getUser(context) != null ?
                PribeLorApplication.getUser(context).getUserId() : "default");
    }

}
