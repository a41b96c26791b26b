/*
 * Stand-in for the Easemob chat SDK 2.x (com.easemob.chat.CmdMessageBody): a command message's
 * action; command messages are delivered through events only, never kept in a conversation.
 */
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {
    public String action;

    public CmdMessageBody(String action) {
        this.action = action;
    }
}
