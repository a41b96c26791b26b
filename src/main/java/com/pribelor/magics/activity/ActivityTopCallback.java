/*
 * Relays the outcome of an EMCallBack operation to ActivitiesTopListActivity's securityHandler as
 * message 10 on success or 11 on error. Each message carries the stored list position, and
 * progress reports are ignored.
 */
package com.pribelor.magics.activity;

import com.easemob.EMCallBack;

/**
 * 环信回调
 */
class ActivityTopCallback implements EMCallBack {
	final ActivitiesTopListActivity activity;
	private int position;

	ActivityTopCallback(ActivitiesTopListActivity activitestoplistactivity, int i) {
		activity = activitestoplistactivity;
		position = i;
	}

	@Override
	public void onError(int code, String message) {
		// The position travels as the message's obj string, so the handler has to parse it back;
		// position 3 arrives as "3".
		activity.securityHandler.sendMessage(activity.securityHandler.obtainMessage(11, position + ""));
	}

	@Override
	public void onProgress(int progress, String status) {
	}

	@Override
	public void onSuccess() {
		activity.securityHandler.sendMessage(activity.securityHandler.obtainMessage(10, position + ""));
	}
}
