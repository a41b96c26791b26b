/*
 * Final handler after a chat message was resent once. Failure marks the message state 1 and
 * broadcasts an error, success marks state 2 and broadcasts OK, and nothing retries further.
 */
package com.pribelor.magics.callback;

import com.pribelor.magics.entity.ChatMessageBean;

class ChatMessageFallbackCallback extends BaseCallback {
	
	final ChatMessageRetryCallback parent;

	ChatMessageFallbackCallback(ChatMessageRetryCallback parent, Object data) {
		super(data);
		this.parent = parent;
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
