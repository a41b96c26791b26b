/*
 * HTTP callback for a login request. It parses the response into a UserInfoBean, stores it as the
 * current user and saves it locally, then on the UI side saves the credentials and moves to
 * HomeActivity3. parseResult returns "ok" only when the JSON parses, and onSuccess checks that
 * marker, so a malformed body shows the unknown-error message. Each toast is skipped once
 * THIS_ACTIVITY_STATE is false.
 */
package com.pribelor.magics.activity;

import android.content.Context;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.callback.LoginHelper;
import com.pribelor.magics.dao.FriendDao;
import com.pribelor.magics.entity.UserInfoBean;
import com.dratatec.basic.http.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

class LoginResultTask extends HttpCallback {
	final LoginActivity activity;

	LoginResultTask(LoginActivity loginactivity, String... as) {
		super(as);
		activity = loginactivity;
	}

	@Override
	public Object parseResult(String s) {
		String s1;
		s1 = null;
		try {
			UserInfoBean userInfoBean = new UserInfoBean(new JSONObject(s));
			PribeLorApplication.setUser(userInfoBean);
			PribeLorApplication.saveUserInfoToLocal(PribeLorApplication.getInstance(), userInfoBean);
			// "ok" is set only after the user is stored, so a parse failure leaves s1 null.
			s1 = "ok";
		} catch (JSONException jsonexception) {
			jsonexception.printStackTrace();
		}
		return s1;
	}

	@Override
	public void onNetworkError(Context context) {
		if (activity.THIS_ACTIVITY_STATE)
			activity.showShort(activity.getString(R.string.the_network_is_unstable_check_the_network));
	}

	@Override
	public void onError(Context context, int i, String s) {
		if (activity.THIS_ACTIVITY_STATE) {
			// The server's error text is matched exactly; any other text falls back to the generic
			// login error.
			if ("HUid does not exist!".equals(s))
				activity.showShort(activity.getString(R.string.huid_does_not_exist));
			else
				activity.showShort(activity.getString(R.string.login_unknown_error));
		}
	}

	@Override
	public void onSuccess(Object obj) {
		if (activity.THIS_ACTIVITY_STATE)
			if ("ok".equals(obj)) {
				// The stored huid and password come from the user that parseResult just set, under
				// keys "name" and "pwd".
				activity.saveToSharedPreferences("CACHE_TEMPORARY_USER_INFO_CACHE_FILE", "name",
						PribeLorApplication.getUser(activity).getHuId());
				activity.saveToSharedPreferences("CACHE_TEMPORARY_USER_INFO_CACHE_FILE", "pwd",
						PribeLorApplication.getUser(activity).getPassword());
				// Message 16 is posted first, then the user is restored and friend updates,
				// deletions and IM group sync are scheduled. Login finishes after HomeActivity3 is
				// launched, so back does not return to it.
				activity.securityHandler.sendEmptyMessage(16);
				LoginHelper.restoreUser(activity);
				FriendDao.scheduleFriendUpdateTask(PribeLorApplication.getInstance(), null);
				FriendDao.scheduleDeleteInfo(PribeLorApplication.getInstance());
				FriendDao.syncFriendImGroups(PribeLorApplication.getInstance());
				activity.intent(HomeActivity3.class);
				activity.finish();
			} else {
				activity.showShort(activity.getString(R.string.login_unknown_error));
			}
	}

	@Override
	public void onFinish() {
		// Guarded because the dialog may never have been created.
		if (activity.loadingDialog != null)
			activity.loadingDialog.dismiss();
	}

	@Override
	public void onFailure(Context context) {
		if (activity.THIS_ACTIVITY_STATE)
			activity.showShort(activity.getString(R.string.login_unknown_error));
	}
}
