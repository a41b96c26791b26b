/*
 * Reports the result of a chat message send without retrying: an error marks the message state 1
 * and broadcasts an error, while success marks state 2 and broadcasts OK.
 */
package com.pribelor.magics.callback;

import com.pribelor.magics.entity.ChatMessageBean;

class ChatMessageSendCallback extends BaseCallback {
	
	final ChatSendCallback task;

	ChatMessageSendCallback(ChatSendCallback task, Object data) {
		super(data);
		this.task = task;
	}
	
	@Override
	public void onError(int statusCode, String response) {
		MessageSender.updateChatMessageState((ChatMessageBean)data, 1);
		MessageSender.broadcastSendError("err");
	}
	
	@Override
	public void onSuccess() {
		MessageSender.updateChatMessageState((ChatMessageBean)data, 2);
		MessageSender.broadcastSendOk("OK");
	}
}
