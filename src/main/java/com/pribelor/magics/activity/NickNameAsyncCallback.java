/*
 * Task 1 writes newNickName onto the locally stored user, saves it, broadcasts the user-info
 * update action and posts a success message. Any other task does nothing.
 */
package com.pribelor.magics.activity;

import android.content.Intent;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.entity.UserInfoBean;
import com.dratatec.basic.AsyncCallback;

/**
 * Task 1 stores the nickname the server saved on the local user and tells the other screens.
 */
class NickNameAsyncCallback implements AsyncCallback {
	final ModifyNickNameActivity activity;

	NickNameAsyncCallback(ModifyNickNameActivity activity) {
		this.activity = activity;
	}

	@Override
	public Object async(int what, Object arg) {
		if (what == 1) {
			UserInfoBean user = PribeLorApplication.getUser(activity);
			// With no local user, nothing is written, broadcast or shown.
			if (user != null) {
				user.setUserName(activity.newNickName);
				PribeLorApplication.saveUserInfoToLocal(activity, user);
				activity.sendBroadcast(new Intent("MESSAGE:USER_INFO_UPDATE_SUCCESS_ACTION"));
				activity.postShowShort("保存成功");
			}
		}
		return null;
	}
}
