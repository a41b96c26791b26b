/*
 * Stand-in for the Easemob chat SDK 2.x (com.easemob.chat.EMGroupManager): joining chat groups and
 * reading their members from the in-memory chat service. Calls that reach the service need a
 * logged-in account.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {
    private static final EMGroupManager instance = new EMGroupManager();

    private EMGroupManager() {
    }

    public static EMGroupManager getInstance() {
        return instance;
    }

    public void joinGroup(String groupId) throws EaseMobException {
        synchronized (EMChatServer.LOCK) {
            String user = EMChatManager.getInstance().requireUser();
            EMChatServer.groupMembers(groupId).add(user);
        }
    }

    public EMGroup getGroupFromServer(String groupId) throws EaseMobException {
        synchronized (EMChatServer.LOCK) {
            EMChatManager.getInstance().requireUser();
            return new EMGroup(new ArrayList<String>(EMChatServer.groupMembers(groupId)));
        }
    }

    /** Groups are kept in memory by the chat service, so there is nothing to load. */
    public void loadAllGroups() {
    }

    public List<EMGroup> getGroupsFromServer() throws EaseMobException {
        synchronized (EMChatServer.LOCK) {
            return EMChatServer.groupsOf(EMChatManager.getInstance().requireUser());
        }
    }

    public List<EMGroup> getAllGroups() {
        synchronized (EMChatServer.LOCK) {
            String user = EMChatManager.getInstance().getCurrentUserName();
            return user == null ? new ArrayList<EMGroup>() : EMChatServer.groupsOf(user);
        }
    }
}
