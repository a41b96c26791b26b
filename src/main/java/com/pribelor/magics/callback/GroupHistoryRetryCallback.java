/*
 * Handles the first result of a group history command. Success sets state 2 and broadcasts OK. On
 * failure it resends the same bean with argument 12 through the fallback callback when the network
 * is up; otherwise it sets state 1 and broadcasts an error.
 */
package com.pribelor.magics.callback;

import android.content.Context;

import com.pribelor.magics.entity.GroupChatHistoryBean;
import com.dratatec.basic.util.AppUtils;

final class GroupHistoryRetryCallback extends BaseCallback {
	
	final Context context;

	GroupHistoryRetryCallback(Object data, Context context) {
		super(data);
		this.context = context;
	}

	@Override
	public void onError(int statusCode, String response) {
		if (AppUtils.isNetworkAvailable(context)) {// 有网络时重试一次
			// The fallback callback does not retry, which caps the attempts at two.
			MessageSender.sendGroupCmd((GroupChatHistoryBean)data, 12, new GroupHistoryFallbackCallback(this, data));
		} else {
			MessageSender.updateGroupHistoryState((GroupChatHistoryBean)data, 1);
			MessageSender.broadcastSendError("err");
		}
	}
	
	@Override
	public void onSuccess() {
		MessageSender.updateGroupHistoryState((GroupChatHistoryBean)data, 2);
		MessageSender.broadcastSendOk("OK");
	}
	
}
