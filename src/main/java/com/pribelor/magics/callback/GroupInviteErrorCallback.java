/*
 * Retries a failed group join command from sendGroupJoinCmd by rebuilding the same type 11 command
 * from the current user's profile and sending it once with no callback, so a second failure is not
 * retried.
 */
package com.pribelor.magics.callback;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.entity.UserInfoBean;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.EMMessage.Type;

final class GroupInviteErrorCallback extends BaseCallback {

    GroupInviteErrorCallback(Object o) {
        super(o);
    }

    @Override
    public void onError(int i, String s) {
        EMMessage cmdMessage = EMMessage.createSendMessage(Type.CMD);
        cmdMessage.setChatType(ChatType.GroupChat);
        CmdMessageBody cmdbody = new CmdMessageBody("a");
        cmdMessage.addBody(cmdbody);
        // payload holds the receiver id and the id sent with it
        String[] params = (String[]) payload;
        // The array must be exactly the receiver id and the channel id, as sendGroupJoinCmd builds
        // it; anything else sends nothing, even though the message object already exists.
        if (params == null || params.length != 2) return;
        String toId = params[0];
        UserInfoBean currUser = PribeLorApplication.getCurrentUser();
        cmdMessage.setAttribute("from", currUser.getId());
        cmdMessage.setAttribute("fromName", currUser.getUserName());
        cmdMessage.setAttribute("fromAvatar", currUser.getUserIcon());
        cmdMessage.setAttribute("huid", currUser.getHuId());
        cmdMessage.setAttribute("gender", currUser.getGender());
        cmdMessage.setAttribute("to", toId);
        cmdMessage.setAttribute("id", params[1]);
        cmdMessage.setAttribute("type", 11);
        // The receiver id is used both as the to attribute and as the delivery target.
        cmdMessage.setReceipt(toId);
        EMChatManager.getInstance().sendMessage(cmdMessage, null);
    }
}
