/*
 * Chat callback that reports to FindUserListActivity through securityHandler: message 10 on
 * success and 11 on error. Each message carries chatId as a string so the handler can tell which
 * request finished. Progress updates are ignored.
 */
package com.pribelor.magics.activity;

import com.easemob.EMCallBack;

class FindUserListChatCallback implements EMCallBack {
	final FindUserListActivity activity;
	private int chatId;

	FindUserListChatCallback(FindUserListActivity activity, int chatId) {
		this.activity = activity;
		this.chatId = chatId;
	}

	@Override
	public void onError(int code, String message) {
		activity.securityHandler.sendMessage(activity.securityHandler
				.obtainMessage(11, "" + chatId));
	}

	@Override
	public void onProgress(int progress, String status) {
	}

	@Override
	public void onSuccess() {
		activity.securityHandler.sendMessage(activity.securityHandler
				.obtainMessage(10, "" + chatId));
	}
}
