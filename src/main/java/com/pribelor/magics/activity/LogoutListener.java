package com.pribelor.magics.activity;

import android.view.View;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.dratatec.basic.intent.IntentUtil;
import com.dratatec.basic.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Confirming the logout dialog clears the user, closes the other screens and opens the login
 * screen with state "1" before the home screen is finished.
 */
class LogoutListener implements View.OnClickListener {

	final MySettingActivity host;

	LogoutListener(MySettingActivity host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		PribeLorApplication.clear();
		AppUtils.finishOtherActivities(host);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("state", "1");
		IntentUtil.startActivity(host, LoginActivity.class, params, R.anim.push_left_in, R.anim.fade2_out_08);
		AppUtils.finishActivities(HomeActivity3.class);
	}
}
