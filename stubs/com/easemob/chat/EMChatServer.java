/*
 * Part of the stand-in for the Easemob chat SDK 2.x: the chat service's state, kept in memory for
 * the whole process (accounts with their conversations, offline queues, contacts and black lists,
 * and groups with their members). Accounts and groups exist from their first use: the app's own
 * backend owns the users and the groups, so any non-empty name is taken as one of them.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class EMChatServer {
    static final Object LOCK = new Object();

    static final int ERROR_GENERAL = -1;
    static final int ERROR_NOT_CONNECTED = -1001;
    static final int ERROR_INVALID_USER = -1005;
    static final String NOT_CONNECTED = "connection is not connected";

    static final class Account {
        final String name;
        final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
        final List<EMMessage> offline = new ArrayList<EMMessage>();
        final List<String> contacts = new ArrayList<String>();
        /** black-listed user name -> whether the block also stops this account's messages to them */
        final Map<String, Boolean> blackList = new LinkedHashMap<String, Boolean>();
        String nick;

        Account(String name) {
            this.name = name;
        }

        EMConversation conversation(String peer) {
            EMConversation conversation = conversations.get(peer);
            if (conversation == null) {
                conversation = new EMConversation(peer);
                conversations.put(peer, conversation);
            }
            return conversation;
        }
    }

    private static final Map<String, Account> accounts = new HashMap<String, Account>();
    private static final Map<String, Set<String>> groups = new LinkedHashMap<String, Set<String>>();

    private EMChatServer() {
    }

    /** Callers hold LOCK. */
    static Account account(String name) {
        Account account = accounts.get(name);
        if (account == null) {
            account = new Account(name);
            accounts.put(name, account);
        }
        return account;
    }

    /** Callers hold LOCK. */
    static Set<String> groupMembers(String groupId) throws EaseMobException {
        if (groupId == null || groupId.trim().length() == 0) {
            throw new EaseMobException(ERROR_GENERAL, "no group on server with groupid: " + groupId);
        }
        Set<String> members = groups.get(groupId);
        if (members == null) {
            members = new LinkedHashSet<String>();
            groups.put(groupId, members);
        }
        return members;
    }

    /** Callers hold LOCK. */
    static List<EMGroup> groupsOf(String user) {
        List<EMGroup> result = new ArrayList<EMGroup>();
        for (Map.Entry<String, Set<String>> entry : groups.entrySet()) {
            if (entry.getValue().contains(user)) {
                result.add(new EMGroup(new ArrayList<String>(entry.getValue())));
            }
        }
        return result;
    }

    /** True when a message from sender must not reach receiver. Callers hold LOCK. */
    static boolean blocks(String receiver, String sender) {
        if (account(receiver).blackList.containsKey(sender)) {
            return true;
        }
        Boolean both = account(sender).blackList.get(receiver);
        return both != null && both;
    }
}
