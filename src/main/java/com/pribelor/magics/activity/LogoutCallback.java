/*
 * Confirm action of the logout dialog opened from MyHomeView. It clears application state through
 * PribeLorApplication.clear and calls finishOtherActivities with the panel's activity. It then
 * starts LoginActivity with "state" set to "1" and finally calls finishActivities for
 * HomeActivity2.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.dratatec.basic.dialog.DialogCallback;
import com.dratatec.basic.intent.IntentUtil;
import com.dratatec.basic.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

class LogoutCallback extends DialogCallback{

	final MyHomeView owner;
	
	LogoutCallback(MyHomeView owner) {
		this.owner = owner;
	}

	@Override
	public void onConfirm() {
		//退出
		PribeLorApplication.clear();
		AppUtils.finishOtherActivities(owner.activity);
		Map<String, Object> clearIntentData = new HashMap<String, Object>();
		clearIntentData.put("state", "1");
		IntentUtil.startActivity(owner.activity, LoginActivity.class, 
				clearIntentData, R.anim.push_left_in, R.anim.fade2_out_08);
		AppUtils.finishActivities(HomeActivity2.class);
	}

}
