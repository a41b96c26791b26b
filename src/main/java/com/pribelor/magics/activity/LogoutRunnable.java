/*
 * Logs the user out. It clears the application's stored state, finishes the other activities,
 * opens the login screen with state "1" and the given transition, and then finishes HomeActivity3.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.dratatec.basic.intent.IntentUtil;
import com.dratatec.basic.runnable.BaseRunnable;
import com.dratatec.basic.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

class LogoutRunnable extends BaseRunnable {

	final MyHomeActivity host;
	
	LogoutRunnable(MyHomeActivity host) {
		this.host = host;
	}
	
	@Override
	public void run() {
		PribeLorApplication.clear();
		
		AppUtils.finishOtherActivities(host);		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("state", "1");
		IntentUtil.startActivity(host, LoginActivity.class, params, R.anim.push_left_in, R.anim.fade2_out_08);	
		AppUtils.finishActivities(HomeActivity3.class);
	}
	
}
