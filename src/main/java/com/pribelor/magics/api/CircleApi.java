package com.pribelor.magics.api;

import android.content.Context;

import com.pribelor.magics.callback.MessageSender;
import com.pribelor.magics.entity.CircleMessageBean;
import com.pribelor.magics.entity.PraiseMessageBean;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.app.PribeLorApplication;
import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.EMMessage.Type;

/**
 * The moments ("circle") messages of the chat service: sending pictures and praises, friend
 * requests and removing a picture from a group's conversation.
 */
public class CircleApi {

	public static void send(Context context, CircleMessageBean... messages) {
		MessageSender.sendCircleMessages(context, messages);
	}

	public static void sendPraiseMessage(Context context, PraiseMessageBean message) {
		MessageSender.sendPraiseMessages(context, message);
	}

	public static boolean applyFriend(Context context, UserInfoBean user, String friendId, EMCallBack callBack) {
		return MessageSender.sendFriendRequest(context, user, friendId, callBack);
	}

	/**
	 * Recalls a picture from a group: its members remove the picture (command type 11, "id" the
	 * picture's id).
	 */
	public static void removePhoto(String groupId, String imageId) {
		UserInfoBean user = PribeLorApplication.getCurrentUser();
		if (user == null) {
			return;
		}
		EMMessage cmdMessage = EMMessage.createSendMessage(Type.CMD);
		cmdMessage.setChatType(ChatType.GroupChat);
		cmdMessage.addBody(new CmdMessageBody("a"));
		cmdMessage.setAttribute("from", user.getId());
		cmdMessage.setAttribute("id", imageId);
		cmdMessage.setAttribute("type", 11);
		cmdMessage.setReceipt(groupId);
		EMChatManager.getInstance().sendMessage(cmdMessage, null);
	}
}
