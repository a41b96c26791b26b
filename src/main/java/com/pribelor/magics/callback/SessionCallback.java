/*
 * Wraps an outside callback for AccountSession login. Errors and progress pass straight through.
 * Success first drops the session's user map and clears the stored session, then tells the outside
 * callback. A null outside callback is skipped in every case.
 */
package com.pribelor.magics.callback;

import com.easemob.EMCallBack;

import java.util.Map;

/**
 *  自定义Session回调
 */
 class SessionCallback implements EMCallBack {
	final AccountSession session;
	final EMCallBack callback;

	SessionCallback(AccountSession session, EMCallBack callback) {
		this.session = session;
		this.callback = callback;
	}

	/**
	 * 失败时转发给外部回调
	 */
	@Override
	public void onError(int code, String message) {
		if (callback != null) {
			callback.onError(code, message);
		}
	}

	/**
	 * 进度转发给外部回调
	 */
	@Override
	public void onProgress(int process, String status) {
		if(callback != null) {
			callback.onProgress(process, status);
		}
	}

	/**
	 * 成功时清空用户集合与帐户存储
	 */
	@Override
	public void onSuccess() {
		// Clearing happens before the outside onSuccess, so that callback already sees an empty
		// session store.
		this.session.setUserMap((Map) null);
		this.session.getStore().clearSession();
		if(callback != null) {
			callback.onSuccess();
		}
	}
}
