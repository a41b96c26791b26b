/*
 * The whole list goes to MessageSender in one call as an array, then each message's receiver gets
 * a chat history row; the list is also handed to BaseTask's constructor.
 */
package com.pribelor.magics.activity;

import android.content.Context;

import com.pribelor.magics.callback.MessageSender;
import com.pribelor.magics.dao.ChatMessageDao;
import com.pribelor.magics.entity.ChatMessageBean;
import com.dratatec.basic.BaseTask;

import java.util.List;

/**
 * Sends the video chat messages built by VideoReleaseActivity and opens a chat history row for
 * each receiver.
 */
class ChatSendCallback extends BaseTask {
	final VideoReleaseActivity activity;
	final List<ChatMessageBean> messages;

	ChatSendCallback(VideoReleaseActivity activity, List<ChatMessageBean> messages) {
		super(messages);
		this.activity = activity;
		this.messages = messages;
	}

	@Override
	public void enter(Context context) {
		// A null or empty list sends nothing and creates no history.
		if (messages != null && messages.size() > 0) {
			MessageSender.sendChatMessages(context, messages.toArray(new ChatMessageBean[messages.size()]));
			for (ChatMessageBean message : messages) {
				// Runs once per message, so a receiver of two messages is passed here twice.
				ChatMessageDao.createHistoryForId(context, message.getToId());
			}
		}
	}
}
