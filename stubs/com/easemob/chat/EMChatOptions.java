/*
 * Stand-in for the Easemob chat SDK 2.x (com.easemob.chat.EMChatOptions): chat options; this
 * stand-in shows no notifications of its own, so the flag is only kept.
 */
package com.easemob.chat;

public class EMChatOptions {
    private boolean showNotificationInBackground = true;

    public void setShowNotificationInBackgroud(boolean show) {
        showNotificationInBackground = show;
    }
}
