/*
 * Stand-in for the Easemob chat SDK 2.x (com.easemob.chat.EMGroup): a chat group's members as
 * last read from the in-memory chat service.
 */
package com.easemob.chat;

import java.util.List;

public class EMGroup {
    private final List<String> members;

    EMGroup(List<String> members) {
        this.members = members;
    }

    public List<String> getMembers() {
        return members;
    }
}
