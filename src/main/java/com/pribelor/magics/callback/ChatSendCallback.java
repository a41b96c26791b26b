/*
 * Reports how one chat message send turned out: on success the stored message is marked state 2
 * and an ok broadcast goes out, and on error it resends once more while the network is up, or
 * marks state 1 and broadcasts an error when offline.
 */
package com.pribelor.magics.callback;

import android.content.Context;

import com.pribelor.magics.entity.ChatMessageBean;
import com.dratatec.basic.util.AppUtils;

final class ChatSendCallback extends BaseCallback {

    final Context context;

    ChatSendCallback(Object message, Context context) {
        super(message);
        this.context = context;
    }

    @Override
    public void onSuccess() {
        MessageSender.updateChatSendState((ChatMessageBean) payload, 2);
        MessageSender.broadcastSendOk("OK");
    }

    @Override
    public void onError(int i, String s) {
        if (AppUtils.isNetworkAvailable(context)) {
            MessageSender.sendMessageBean((ChatMessageBean) payload, 2, new ChatMessageSendCallback(this, payload));
        } else {
            MessageSender.updateChatSendState((ChatMessageBean) payload, 1);
            MessageSender.broadcastSendError("err");
        }
    }

}
