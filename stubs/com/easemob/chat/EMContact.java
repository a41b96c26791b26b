/*
 * Stand-in for the Easemob chat SDK 2.x (com.easemob.chat.EMContact): a chat user.
 */
package com.easemob.chat;

public class EMContact {
    private final String username;

    public EMContact(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
