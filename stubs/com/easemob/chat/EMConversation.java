/*
 * Stand-in for the Easemob chat SDK 2.x (com.easemob.chat.EMConversation): the messages the
 * logged-in account exchanged with one user or group, with its unread count.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EMConversation {
    private final String username;
    private final List<EMMessage> messages = new ArrayList<EMMessage>();
    private int unreadCount;

    EMConversation(String username) {
        this.username = username;
    }

    void addMessage(EMMessage message, boolean unread) {
        synchronized (EMChatServer.LOCK) {
            messages.add(message);
            if (unread) {
                unreadCount++;
            }
        }
    }

    EMMessage findMessage(String msgId) {
        synchronized (EMChatServer.LOCK) {
            for (EMMessage message : messages) {
                if (message.getMsgId().equals(msgId)) {
                    return message;
                }
            }
            return null;
        }
    }

    public EMMessage getLastMessage() {
        synchronized (EMChatServer.LOCK) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    public List<EMMessage> getAllMessages() {
        synchronized (EMChatServer.LOCK) {
            return new ArrayList<EMMessage>(messages);
        }
    }

    public void resetUnsetMsgCount() {
        synchronized (EMChatServer.LOCK) {
            unreadCount = 0;
        }
    }

    public void removeMessage(String msgId) {
        synchronized (EMChatServer.LOCK) {
            for (Iterator<EMMessage> it = messages.iterator(); it.hasNext(); ) {
                EMMessage message = it.next();
                if (message.getMsgId().equals(msgId)) {
                    it.remove();
                    if (message.unread && unreadCount > 0) {
                        unreadCount--;
                    }
                }
            }
        }
    }
}
