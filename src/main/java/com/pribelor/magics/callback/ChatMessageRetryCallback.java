/*
 * Handles the first send result of a chat message. Success marks state 2 and broadcasts OK. On
 * failure it resends the message through the fallback callback when the network is up; offline it
 * marks state 1 and broadcasts an error.
 */
package com.pribelor.magics.callback;

import android.content.Context;

import com.pribelor.magics.entity.ChatMessageBean;
import com.dratatec.basic.util.AppUtils;

final class ChatMessageRetryCallback extends BaseCallback {
	
	final Context context;

	ChatMessageRetryCallback(Object data, Context context) {
		super(data);
		this.context = context;
	}

	@Override
	public void onError(int statusCode, String response) {
		if (AppUtils.isNetworkAvailable(context)) {// 有网络时重试一次
			// The fallback callback never retries, so a message gets at most two send attempts.
			MessageSender.sendMessageBean((ChatMessageBean)data, 2, new ChatMessageFallbackCallback(this, data));
		} else {
			MessageSender.updateChatMessageState((ChatMessageBean)data, 1);
			MessageSender.broadcastSendError("err");
		}
	}
	
	@Override
	public void onSuccess() {
		MessageSender.updateChatMessageState((ChatMessageBean)data, 2);
		MessageSender.broadcastSendOk("OK");
	}
}
