/*
 * Logout confirm action: clears the application's user state and finishes the other activities. It
 * then opens LoginActivity with the extra state "1" and the push-left-in and fade-out animations,
 * and finally finishes HomeActivity2.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.dratatec.basic.dialog.ConfirmCallback;
import com.dratatec.basic.intent.IntentUtil;
import com.dratatec.basic.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

class LogoutConfirmListener extends ConfirmCallback {
	final MyProfileFragment fragment;

	LogoutConfirmListener(MyProfileFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onConfirm() {
		PribeLorApplication.clear();
		AppUtils.finishOtherActivities(this.fragment.context);
		Map<String, Object> params = new HashMap();
		params.put("state", "1");
		IntentUtil.startActivity(this.fragment.context, LoginActivity.class, params, R.anim.push_left_in, R.anim.fade2_out_08);
		AppUtils.finishActivities(HomeActivity2.class);
	}
}
