/*
 * Stand-in for the Easemob chat SDK 2.x (com.easemob.chat.EMMessage): one chat message with its
 * body and typed attributes. Reading an attribute as another type than it was set with throws
 * ClassCastException; a missing attribute gives the default.
 */
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {

    public enum Type {
        TXT,
        IMAGE,
        VOICE,
        CMD
    }

    public enum ChatType {
        Chat,
        GroupChat
    }

    private static final AtomicLong sequence = new AtomicLong();

    final Type type;
    private ChatType chatType = ChatType.Chat;
    private String msgId;
    private long msgTime;
    String from;
    private String to;
    private MessageBody body;
    private final Map<String, Object> attributes = new HashMap<String, Object>();
    boolean unread;

    private EMMessage(Type type) {
        this.type = type;
    }

    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type);
        message.msgTime = System.currentTimeMillis();
        message.msgId = message.msgTime + "-" + sequence.incrementAndGet();
        message.from = EMChatManager.getInstance().getCurrentUserName();
        return message;
    }

    /** The copy that the receiver gets: same id, time, body and attributes. */
    EMMessage copyForReceiver() {
        EMMessage copy = new EMMessage(type);
        copy.chatType = chatType;
        copy.msgId = msgId;
        copy.msgTime = msgTime;
        copy.from = from;
        copy.to = to;
        copy.body = body;
        synchronized (attributes) {
            copy.attributes.putAll(attributes);
        }
        copy.unread = true;
        return copy;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setReceipt(String to) {
        this.to = to;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public MessageBody getBody() {
        return body;
    }

    public void setAttribute(String name, String value) {
        putAttribute(name, value);
    }

    public void setAttribute(String name, int value) {
        putAttribute(name, Integer.valueOf(value));
    }

    public void setAttribute(String name, boolean value) {
        putAttribute(name, Boolean.valueOf(value));
    }

    private void putAttribute(String name, Object value) {
        synchronized (attributes) {
            attributes.put(name, value);
        }
    }

    public String getStringAttribute(String name, String defaultValue) {
        Object value;
        synchronized (attributes) {
            value = attributes.get(name);
        }
        return value == null ? defaultValue : (String) value;
    }

    public int getIntAttribute(String name, int defaultValue) {
        Object value;
        synchronized (attributes) {
            value = attributes.get(name);
        }
        return value == null ? defaultValue : (Integer) value;
    }
}
