/*
 * Stand-in for the Easemob chat SDK 2.x (com.easemob.chat.EMContactManager): the logged-in
 * account's chat contacts and black list, kept by the in-memory chat service. A black-listed user's
 * messages no longer reach the account; with "both" the account's messages no longer reach them
 * either.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {
    private static final EMContactManager instance = new EMContactManager();

    private EMContactManager() {
    }

    public static EMContactManager getInstance() {
        return instance;
    }

    public void addUserToBlackList(String username, boolean both) throws EaseMobException {
        synchronized (EMChatServer.LOCK) {
            EMChatServer.Account account = EMChatServer.account(EMChatManager.getInstance().requireUser());
            account.blackList.put(username, both);
            account.contacts.remove(username);
        }
    }

    public void deleteUserFromBlackList(String username) throws EaseMobException {
        synchronized (EMChatServer.LOCK) {
            EMChatServer.account(EMChatManager.getInstance().requireUser()).blackList.remove(username);
        }
    }

    public List<String> getContactUserNames() throws EaseMobException {
        synchronized (EMChatServer.LOCK) {
            return new ArrayList<String>(EMChatServer.account(EMChatManager.getInstance().requireUser()).contacts);
        }
    }

    public List<String> getBlackListUsernames() {
        synchronized (EMChatServer.LOCK) {
            String user = EMChatManager.getInstance().getCurrentUserName();
            return user == null ? new ArrayList<String>()
                    : new ArrayList<String>(EMChatServer.account(user).blackList.keySet());
        }
    }
}
