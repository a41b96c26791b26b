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
	public void onError(int arg0, String arg1) {
		activity.securityHandler.sendMessage(activity.securityHandler
				.obtainMessage(11, "" + chatId));
	}

	@Override
	public void onProgress(int arg0, String arg1) {
	}

	@Override
	public void onSuccess() {
		activity.securityHandler.sendMessage(activity.securityHandler
				.obtainMessage(10, "" + chatId));
	}
}
