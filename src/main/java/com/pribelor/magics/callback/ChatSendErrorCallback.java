/*
 * Handles a failed command from sendChatCmd by building a fresh type 10 notice from the current
 * user to the id held in payload and sending it once with no callback, so a second failure is not
 * retried.
 */
package com.pribelor.magics.callback;

import com.pribelor.magics.app.PribeLorApplication;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.EMMessage.Type;

final class ChatSendErrorCallback extends BaseCallback {

    ChatSendErrorCallback(Object o) {
        super(o);
    }

    @Override
    public void onError(int i, String s) {
        EMMessage cmdMessage = EMMessage.createSendMessage(Type.TXT);
        CmdMessageBody cmdbody = new CmdMessageBody("");
        cmdMessage.addBody(cmdbody);
        cmdMessage.setChatType(ChatType.Chat);
        cmdMessage.setAttribute("from", PribeLorApplication.getCurrentUser().getUserId());
        // String.valueOf turns a null payload into the text null rather than throwing.
        cmdMessage.setAttribute("to", String.valueOf(payload));
        cmdMessage.setAttribute("type", 10);
        EMChatManager.getInstance().sendMessage(cmdMessage, null);
    }

}
