/*
 * Turns app message beans into EaseMob messages and sends them through EMChatManager, keeping chat
 * and group history rows whose send state is looked up by uuid. Each public entry point checks
 * AccountSession first: when logged out it stores messages with state 3 and restores the user,
 * shows a toast and schedules a delayed task through BasicService, or just returns. Logged-in chat
 * and group sends store state 0 first, then send with a callback from this package that updates
 * the state or retries. extracted and sendGroupCmd fill the shared attribute set, and
 * broadcastSendOk and broadcastSendError tell listeners the outcome.
 */
package com.pribelor.magics.callback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.dao.FriendDao;
import com.pribelor.magics.entity.BasicMessageBean;
import com.pribelor.magics.entity.ChatMessageBean;
import com.pribelor.magics.entity.CircleMessageBean;
import com.pribelor.magics.entity.GroupChatHistoryBean;
import com.pribelor.magics.entity.LiveNoticeBean;
import com.pribelor.magics.entity.PraiseMessageBean;
import com.pribelor.magics.entity.UserInfoBean;
import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.EMMessage.Type;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.dratatec.basic.BasicService;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.db.SessionManager;
import com.dratatec.basic.util.StringUtils;

public class MessageSender {

	/**
	 * Sends a type 9 group command carrying the user's new name and avatar to toId; here type is
	 * set as the string 9 rather than an int. When logged out only the user restore starts, and
	 * nothing is sent or queued.
	 */
	public static void sendUserInfoUpdate(Activity activity, UserInfoBean userInfo, String toId) {
		if (!AccountSession.getInstance().isLoggedIn()) {
			if (activity != null) {
				LoginHelper.restoreUser(activity);
			}
			return;
		}

		EMMessage cmdMessage = EMMessage.createSendMessage(Type.CMD);
		cmdMessage.setChatType(ChatType.GroupChat);
		CmdMessageBody cmdbody = new CmdMessageBody("a");
		cmdMessage.addBody(cmdbody);
		cmdMessage.setAttribute("from", userInfo.getId());
		cmdMessage.setAttribute("newName", userInfo.getUserName());
		cmdMessage.setAttribute("newAvatar", userInfo.getUserIcon());
		cmdMessage.setAttribute("type", "9");
		cmdMessage.setReceipt(toId);
		EMChatManager.getInstance().sendMessage(cmdMessage, null);
	}

	/**
	 * When logged out the message is kept with state 3 and not sent. Otherwise the receiver's
	 * frequency is bumped, and the row is stored with state 0 before sending so it exists when the
	 * callback updates it by uuid; the send uses protocol type 2.
	 */
	public static void sendChatMessage(Context context, ChatMessageBean messageBean) {
		if (!AccountSession.getInstance().isLoggedIn()) {
			if (messageBean != null) {
				saveChatMessage(messageBean, 3);
			}
			if (context != null) {
				LoginHelper.restoreUser(context);
			}
			return;
		}

		if (messageBean == null) return;
		FriendDao.updateFrequency(context, messageBean.getToId());
		saveChatMessage(messageBean, 0);
		sendMessageBean(messageBean, 2, new ChatMessageRetryCallback(messageBean, context));
	}

	/**
	 * The login check only starts a restore and does not return, so the type 10 command is still
	 * built and sent. A failure goes to ChatSendErrorCallback, which resends once.
	 */
	public static void sendChatCmd(Context context, String toId) {
		if (!AccountSession.getInstance().isLoggedIn()) {
			if (context != null) {
				LoginHelper.restoreUser(context);
			}
		}

		if (toId == null) return;
		EMMessage cmdMessage = EMMessage.createSendMessage(Type.CMD);
		CmdMessageBody cmdbody = new CmdMessageBody("a");
		cmdMessage.addBody(cmdbody);
		cmdMessage.setChatType(ChatType.Chat);
		cmdMessage.setAttribute("from", PribeLorApplication.getCurrentUser().getUserId());
		cmdMessage.setAttribute("to", toId);
		cmdMessage.setAttribute("type", 10);
		cmdMessage.setReceipt(toId);
		EMChatManager.getInstance().sendMessage(cmdMessage, new ChatSendErrorCallback(toId));
	}

	/**
	 * Same flow as sendChatMessage for each message, but each send gets a ChatSendCallback, which
	 * sets state 2 on success and on error either retries or marks state 1.
	 */
	public static void sendChatMessages(Context context, ChatMessageBean... msgs) {
		if (!AccountSession.getInstance().isLoggedIn()) {
			for (ChatMessageBean msg : msgs) {
				saveChatMessage(msg, 3);
			}
			if (context != null) {
				LoginHelper.restoreUser(context);
			}
			return;
		}

		if (msgs == null || msgs.length == 0) return;
		for (ChatMessageBean msg : msgs) {
			FriendDao.updateFrequency(context, msg.getToId());
			saveChatMessage(msg, 0);
			sendMessageBean(msg, 2, new ChatSendCallback(msg, context));
		}
	}

	/**
	 * When logged out with a context, a toast is shown, the user restore starts and a
	 * CircleSendTask is scheduled after 8000; execution then falls through and tries to send right
	 * away as well.
	 */
	public static void sendCircleMessages(Context context, CircleMessageBean... msgs) {
		if (!AccountSession.getInstance().isLoggedIn()) {
			if (context != null) {
				Toast.makeText(context, context.getString(R.string.message_module_loading_send_task_delayed), Toast.LENGTH_SHORT).show();
				LoginHelper.restoreUser(context);
				// msgs is wrapped in an Object array so the varargs constructor receives it as the
				// single element _obj[0]; passing msgs directly would spread the beans and make
				// the array cast in CircleSendTask fail.
				BasicService.schedule(context, new CircleSendTask(new Object[]{msgs}), 8000);
			}
		}

		if (msgs == null || msgs.length == 0) return;
		// Each send has its own try, so an exception from one bean does not stop the rest; circle
		// updates use protocol type 0.
		for (CircleMessageBean msg : msgs) {
			try {
				sendMessageBean(msg, 0, new CircleSendCallback(msg, context));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Group history follows the chat flow: state 3 when logged out, otherwise state 0 is stored
	 * before sendGroupCmd sends protocol type 12 with a GroupHistoryRetryCallback.
	 */
	public static void sendGroupChatMessages(Context context, GroupChatHistoryBean... historys) {
		if (!AccountSession.getInstance().isLoggedIn()) {
			for (GroupChatHistoryBean history : historys) {
				saveGroupChatMessage(history, 3);
			}
			if (context != null) {
				LoginHelper.restoreUser(context);
			}
			return;
		}

		if (historys == null || historys.length == 0) return;
		for (GroupChatHistoryBean history : historys) {
			saveGroupChatMessage(history, 0);
			sendGroupCmd(history, 12, new GroupHistoryRetryCallback(history, context));
		}
	}

	/**
	 * Mirrors sendCircleMessages, with protocol type 8, a PraiseSendTask and a delay of 15000
	 * instead of 8000.
	 */
	public static void sendPraiseMessages(Context context, PraiseMessageBean... msgs) {
		if (!AccountSession.getInstance().isLoggedIn()) {
			if (context != null) {
				Toast.makeText(context, context.getString(R.string.message_module_loading_send_task_delayed), Toast.LENGTH_SHORT).show();
				LoginHelper.restoreUser(context);
				BasicService.schedule(context, new PraiseSendTask(new Object[]{msgs}), 15000);
			}
		}

		if (msgs == null || msgs.length == 0) return;
		for (PraiseMessageBean msg : msgs) {
			try {
				sendMessageBean(msg, 8, new PraiseSendCallback(msg, context));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends a type 11 command from the current user to toId naming channelId, or nothing when
	 * logged out. The two-element array handed to GroupInviteErrorCallback matches the length
	 * check it makes before resending.
	 */
	public static void sendGroupJoinCmd(String toId, String channelId) {
		if (!AccountSession.getInstance().isLoggedIn()) {
			return;
		}

		EMMessage cmdMessage = EMMessage.createSendMessage(Type.CMD);
		cmdMessage.setChatType(ChatType.GroupChat);
		CmdMessageBody cmdbody = new CmdMessageBody("a");
		cmdMessage.addBody(cmdbody);
		UserInfoBean currUser = PribeLorApplication.getCurrentUser();
		cmdMessage.setAttribute("from", currUser.getId());
		cmdMessage.setAttribute("fromName", currUser.getUserName());
		cmdMessage.setAttribute("fromAvatar", currUser.getUserIcon());
		cmdMessage.setAttribute("huid", currUser.getHuId());
		cmdMessage.setAttribute("gender", currUser.getGender());
		cmdMessage.setAttribute("to", toId);
		cmdMessage.setAttribute("id", channelId);
		cmdMessage.setAttribute("type", 11);
		cmdMessage.setReceipt(toId);
		EMChatManager.getInstance().sendMessage(cmdMessage, new GroupInviteErrorCallback(new String[]{toId, channelId}));
	}

	/**
	 * Returns true only when the message was handed to EMChatManager without an exception; the
	 * delivery result itself reaches callBack. When logged out it returns false, and schedules a
	 * FriendRequestTask after 15000 only if context is non-null.
	 */
	public static boolean sendFriendRequest(Context context, UserInfoBean currUser, String receipt, EMCallBack callBack) {
		if (!AccountSession.getInstance().isLoggedIn()) {
			if (context != null) {
				Toast.makeText(context, context.getString(R.string.message_module_loading_send_task_delayed), Toast.LENGTH_SHORT).show();
				LoginHelper.restoreUser(context);
				BasicService.schedule(context, new FriendRequestTask(new Object[]{currUser, receipt}, callBack), 15000);
			}
			return false;
		}

		try {
			sendFriendRequestMessage(currUser, receipt, callBack);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Builds a TXT message through extracted. With a callback it uses the send that reports to
	 * callBack; without one it uses the overload that throws EaseMobException, which is caught and
	 * printed, so callers never see that failure.
	 */
	static void sendMessageBean(BasicMessageBean messageBean, int protocolType, EMCallBack callBack) {
		EMMessage message = EMMessage.createSendMessage(Type.TXT);
		extracted(message, messageBean, protocolType);

		if (callBack != null) {
			EMChatManager.getInstance().sendMessage(message, callBack);
		} else {
			try {
				EMChatManager.getInstance().sendMessage(message);
			} catch (EaseMobException e) {
				e.printStackTrace();
			}
		}
	}

	private static void saveChatMessage(ChatMessageBean msg, int sendState) {
		// Beans whose _id is -10 are neither stored nor updated, and they keep their old send
		// state.
		if (msg.get_id() == -10) return;
		// The caller's bean takes the new state even when the database steps below fail.
		msg.setSendState(sendState);
		Context context = PribeLorApplication.getInstance().getApplicationContext();
		ChatMessageBean savedMsg = null;
		try {
			// A failed query counts as no row, which leads to an insert.
			savedMsg = DbHelper.queryFirst(context, ChatMessageBean.getTableNameToUser(context), ChatMessageBean.class, " uuid = ? ", new String[]{msg.getUuid()});
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (savedMsg != null) {
			// An existing row with the same uuid only has its sendState changed, so saving one
			// message again updates it rather than adding a row.
			updateChatSendState(savedMsg, sendState);
		} else {
			ChatMessageBean savedMsgCopy = new ChatMessageBean(msg);
			if (savedMsgCopy.getUrl() != null) {
				if (!savedMsgCopy.getUrl().startsWith("http://")) {
					savedMsgCopy.setUrl(ServiceCodes.getServiceImageUrl(savedMsgCopy.getUrl()));
				}
			}
			SessionManager m = SessionManager.getInstance(context);
			SQLiteDatabase db = m.getWritableDatabase();
			DbHelper.insert(db, ChatMessageBean.getTableNameToUser(context), new ChatMessageBean[]{savedMsgCopy});
		}
	}

	/**
	 * Group counterpart of saveChatMessage on the group history table, with the same -10 skip,
	 * uuid lookup, update-or-insert choice and url rewrite.
	 */
	static void saveGroupChatMessage(GroupChatHistoryBean msg, int sendState) {
		if (msg.get_id() == -10) return;
		msg.setSendState(sendState);
		Context context = PribeLorApplication.getInstance().getApplicationContext();
		GroupChatHistoryBean history = null;
		try {
			history = DbHelper.queryFirst(context, GroupChatHistoryBean.getTableNameToUser(context), GroupChatHistoryBean.class, " uuid = ? ", new String[]{msg.getUuid()});
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (history != null) {
			updateGroupChatSendState(history, sendState);
		} else {
			GroupChatHistoryBean historyCopy = new GroupChatHistoryBean(msg);
			if (historyCopy.getUrl() != null) {
				if (!historyCopy.getUrl().startsWith("http://")) {
					historyCopy.setUrl(ServiceCodes.getServiceImageUrl(historyCopy.getUrl()));
				}
			}
			SessionManager m = SessionManager.getInstance(context);
			SQLiteDatabase db = m.getWritableDatabase();
			DbHelper.insert(db, GroupChatHistoryBean.getTableNameToUser(context), new GroupChatHistoryBean[]{historyCopy});
		}
	}

	/**
	 * Puts the whole group message into attributes of a CMD message whose body is only a
	 * placeholder. Sender id, name and avatar come from msg, while huid and gender come from the
	 * current user.
	 */
	static void sendGroupCmd(GroupChatHistoryBean msg, int protocolType, EMCallBack callBack) {
		EMMessage cmdMessage = EMMessage.createSendMessage(Type.CMD);
		cmdMessage.setChatType(ChatType.GroupChat);
		CmdMessageBody cmdbody = new CmdMessageBody("a");
		cmdMessage.addBody(cmdbody);
		UserInfoBean currUser = PribeLorApplication.getCurrentUser();
		// Null text fields are sent as empty strings.
		cmdMessage.setAttribute("id", msg.getId() == null ? "" : msg.getId());
		cmdMessage.setAttribute("from", msg.getFromId());
		cmdMessage.setAttribute("fromName", msg.getFromName());
		cmdMessage.setAttribute("fromAvatar", msg.getFromAvatar());
		cmdMessage.setAttribute("huid", currUser.getHuId());
		cmdMessage.setAttribute("gender", currUser.getGender());
		cmdMessage.setAttribute("groupStyle", msg.getGroupStyle());
		cmdMessage.setAttribute("gif_meta_data", msg.getArText() == null ? "" : msg.getArText());
		cmdMessage.setAttribute("to", msg.getToId());
		cmdMessage.setAttribute("praised", msg.getPraised());
		cmdMessage.setAttribute("praise_num", msg.getPraise_num());
		// A width or height of 0 falls back to 720 or 1280, so 0 by 900 is sent as 720 by 900.
		cmdMessage.setAttribute("width", msg.getWidth() == 0 ? 720 : msg.getWidth());
		cmdMessage.setAttribute("height", msg.getHeight() == 0 ? 1280 : msg.getHeight());
		cmdMessage.setAttribute("attrTag", msg.getAttrTag() == null ? "" : msg.getAttrTag());
		cmdMessage.setAttribute("url", msg.getUrl() == null ? "" : msg.getUrl());
		cmdMessage.setAttribute("msg", msg.getText() == null ? "" : msg.getText());
		cmdMessage.setAttribute("textTop", msg.getTextTop() == null ? "" : msg.getTextTop());
		cmdMessage.setAttribute("type", protocolType);
		cmdMessage.setAttribute("channelId", msg.getChannelId() == null ? "" : msg.getChannelId());
		cmdMessage.setAttribute("channelName", msg.getChannelName() == null ? "" : msg.getChannelName());
		cmdMessage.setAttribute("smileurl", msg.getSmileurl() == null ? "" : msg.getSmileurl());
		cmdMessage.setAttribute("lbs_longitude", msg.getLbsLongitude() == null ? "" : msg.getLbsLongitude());
		cmdMessage.setAttribute("lbs_latitude", msg.getLbsLatitude() == null ? "" : msg.getLbsLatitude());
		cmdMessage.setAttribute("lbs_city", msg.getLbsCity() == null ? "" : msg.getLbsCity());
		cmdMessage.setAttribute("lbs_district", msg.getLbsDistrict() == null ? "" : msg.getLbsDistrict());
		// A missing create time is replaced by the current time in milliseconds, as a string.
		cmdMessage.setAttribute("ctime", msg.getCreateTime() == null ? ("" + System.currentTimeMillis()) : msg.getCreateTime());
		cmdMessage.setReceipt(msg.getToId());

		// Same choice between callback send and plain send as in sendMessageBean.
		if (callBack != null) {
			EMChatManager.getInstance().sendMessage(cmdMessage, callBack);
		} else {
			try {
				EMChatManager.getInstance().sendMessage(cmdMessage);
			} catch (EaseMobException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends a type 3 text message to toId whose msg attribute is the user name followed by fixed
	 * text; when logged out it returns before sending and callBack is never called.
	 */
	static void sendFriendRequestMessage(UserInfoBean currUser, String toId, EMCallBack callBack) {
		if (!AccountSession.getInstance().isLoggedIn()) return;
		EMMessage message = EMMessage.createSendMessage(Type.TXT);
		message.setChatType(ChatType.Chat);
		message.addBody(new TextMessageBody(""));
		message.setAttribute("from", currUser.getId());
		message.setAttribute("fromName", currUser.getUserName());
		message.setAttribute("fromAvatar", currUser.getUserIcon());
		message.setAttribute("huid", currUser.getHuId());
		message.setAttribute("gender", currUser.getGender());
		message.setAttribute("to", toId);
		message.setAttribute("msg", currUser.getUserName() + " 申请加您为好友");
		message.setAttribute("type", 3);
		message.setReceipt(toId);
		EMChatManager.getInstance().sendMessage(message, callBack);
	}

	static void updateChatSendState(ChatMessageBean message, int sendState) {
		// Beans with _id -10 are skipped. Otherwise the bean's state changes first, then every row
		// with its uuid is updated with the state bound as a string; a database error is only
		// printed, which leaves the bean and the table out of step.
		if (message.get_id() == -10) return;
		Context context = PribeLorApplication.getInstance().getApplicationContext();
		message.setSendState(sendState);
		try {
			SessionManager m = SessionManager.getInstance(context);
			m.execSQL("update " + ChatMessageBean.getTableNameToUser(context) + " set sendState = ? where uuid = ?", new Object[]{"" + sendState, message.getUuid()});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void updateChatMessageState(ChatMessageBean message, int sendState) {
		updateChatSendState(message, sendState);
	}

	/**
	 * Gives other classes in the package access to the private group update.
	 */
	static void updateGroupHistoryState(GroupChatHistoryBean history, int sendState) {
		updateGroupChatSendState(history, sendState);
	}

	/**
	 * Group counterpart of updateChatSendState on the group history table, with the same -10 skip
	 * and error handling.
	 */
	private static void updateGroupChatSendState(GroupChatHistoryBean history, int sendState) {
		if (history.get_id() == -10) return;
		Context context = PribeLorApplication.getInstance().getApplicationContext();
		history.setSendState(sendState);
		try {
			SessionManager m = SessionManager.getInstance(context);
			m.execSQL("update " + GroupChatHistoryBean.getTableNameToUser(context) + " set sendState = ? where uuid = ?", new Object[]{"" + sendState, history.getUuid()});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chooses body and chat type by bean class: circle beans go to the group with a fixed update
	 * text, live notices go to the group with fixed text plus the channel name and channel
	 * attributes, and any other bean goes as a one-to-one chat using its text, or a fixed image
	 * notice when text is null.
	 */
	private static void extracted(EMMessage message, BasicMessageBean messageBean, int protocolType) {
		TextMessageBody body;
		if (messageBean instanceof CircleMessageBean) {
			body = new TextMessageBody("更新了动态");
			message.setChatType(ChatType.GroupChat);
		} else if (messageBean instanceof LiveNoticeBean) {
			LiveNoticeBean live = (LiveNoticeBean) messageBean;
			// A null or empty channel name becomes an empty string, so the body is then the fixed
			// text alone.
			String channelName = StringUtils.isEmpty(live.getChannelName()) ? "" : live.getChannelName();
			body = new TextMessageBody("参与了直播" + channelName);
			message.setChatType(ChatType.GroupChat);
			message.setAttribute("channelId", StringUtils.isEmpty(live.getChannelId()) ? "" : live.getChannelId());
			message.setAttribute("channelName", channelName);
		} else {
			message.setChatType(ChatType.Chat);
			if (messageBean instanceof ChatMessageBean) {
				ChatMessageBean chatBean = (ChatMessageBean) messageBean;
				message.setAttribute("smileurl", chatBean.getSmileurl() == null ? "" : chatBean.getSmileurl());
			}
			if (messageBean.getText() != null) {
				body = new TextMessageBody(messageBean.getText());
			} else {
				body = new TextMessageBody("给您发了一张图片，快去看看吧。");
			}
		}
		message.addBody(body);

		// The attributes below are shared by every bean type; for example, a ChatMessageBean with
		// null text and url x gets the image notice body, an empty msg and url x.
		UserInfoBean currUser = PribeLorApplication.getCurrentUser();
		message.setAttribute("id", messageBean.getId() == null ? "" : messageBean.getId());
		message.setAttribute("from", messageBean.getFromId());
		message.setAttribute("fromName", messageBean.getFromName());
		message.setAttribute("fromAvatar", messageBean.getFromAvatar());
		message.setAttribute("huid", currUser.getHuId());
		message.setAttribute("gender", currUser.getGender());
		message.setAttribute("gif_meta_data", messageBean.getArText() == null ? "" : messageBean.getArText());
		message.setAttribute("to", messageBean.getToId());
		message.setAttribute("praised", messageBean.getPraised());
		message.setAttribute("praise_num", messageBean.getPraise_num());
		message.setAttribute("width", messageBean.getWidth() == 0 ? 720 : messageBean.getWidth());
		message.setAttribute("height", messageBean.getHeight() == 0 ? 1280 : messageBean.getHeight());
		message.setAttribute("attrTag", messageBean.getAttrTag() == null ? "" : messageBean.getAttrTag());
		message.setAttribute("url", messageBean.getUrl() == null ? "" : messageBean.getUrl());
		message.setAttribute("msg", messageBean.getText() == null ? "" : messageBean.getText());
		message.setAttribute("textTop", messageBean.getTextTop() == null ? "" : messageBean.getTextTop());
		message.setAttribute("type", protocolType);
		
		message.setAttribute("lbs_longitude", messageBean.getLbsLongitude() == null ? "" : messageBean.getLbsLongitude());
		message.setAttribute("lbs_latitude", messageBean.getLbsLatitude() == null ? "" : messageBean.getLbsLatitude());
		message.setAttribute("lbs_city", messageBean.getLbsCity() == null ? "" : messageBean.getLbsCity());
		message.setAttribute("lbs_district", messageBean.getLbsDistrict() == null ? "" : messageBean.getLbsDistrict());
		
		message.setAttribute("ctime", messageBean.getCreateTime() == null ? ("" + System.currentTimeMillis()) : messageBean.getCreateTime());
		message.setReceipt(messageBean.getToId());
		
		message.setAttribute("source_sound_name", messageBean.getSource_sound_name() == null ? "" : messageBean.getSource_sound_name());
	}

	/**
	 * Sends an app-wide broadcast on the send-state action; the type extra is ok here and err in
	 * broadcastSendError, and obj carries the given string.
	 */
	static void broadcastSendOk(String uuid) {
		Context sender = PribeLorApplication.getInstance().getApplicationContext();
		Intent intent = new Intent("MESSAGE:SEND_MESSAGE_STATE_ACTION");
		intent.putExtra("obj", uuid);
		intent.putExtra("type", "ok");
		sender.sendBroadcast(intent);
	}

	static void broadcastSendError(String uuid) {
		Context sender = PribeLorApplication.getInstance().getApplicationContext();
		Intent intent = new Intent("MESSAGE:SEND_MESSAGE_STATE_ACTION");
		intent.putExtra("obj", uuid);
		intent.putExtra("type", "err");
		sender.sendBroadcast(intent);
	}

}
