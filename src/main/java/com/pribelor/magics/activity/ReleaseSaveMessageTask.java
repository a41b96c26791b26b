/*
 * Background task that sends one chat message, taken from its first argument, through
 * MessageSender.sendChatMessage, then returns 0. ReleaseSaveMessagesTask creates one of these per
 * message when a batch is large.
 */
package com.pribelor.magics.activity;

import android.content.Context;

import com.pribelor.magics.callback.MessageSender;
import com.pribelor.magics.entity.ChatMessageBean;
import com.dratatec.basic.BaseTask;

class ReleaseSaveMessageTask extends BaseTask {
    final ReleaseSaveMessagesTask owner;

    ReleaseSaveMessageTask(ReleaseSaveMessagesTask owner, Object... obj) {
        super(obj);
        this.owner = owner;
    }

    @Override
    public int asynchronous(Context context) {
        MessageSender.sendChatMessage(context,
                (ChatMessageBean) _obj[0]);
        return 0;
    }
}
