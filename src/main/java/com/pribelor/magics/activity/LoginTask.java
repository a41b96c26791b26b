/*
 * Performs login or registration on a background thread and sends the outcome to LoginActivity.
 * doInBackground passes the params as strings to requestLogin, which reduces the server reply to a
 * status string. onPostExecute hands that string to handleLoginResult on the UI thread, which
 * saves the credentials and navigates on "ok" or otherwise shows a matching toast. requestLogin
 * sets and saves the current user before the UI thread reads it back.
 */
package com.pribelor.magics.activity;

import android.os.AsyncTask;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.callback.LoginHelper;
import com.pribelor.magics.dao.FriendDao;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.net.HttpUtil;
import com.dratatec.basic.util.AppUtils;

import org.json.JSONObject;

public class LoginTask extends AsyncTask {
	final LoginActivity activity;

	public LoginTask(LoginActivity loginactivity) {
		super();
		activity = loginactivity;
	}

	/**
	 * params[0] is the URL. A non-null params[1] is a JSON body sent with PUT; otherwise a POST
	 * carries only the device id from AppUtils.imei. Fewer than two params throw, and the catch
	 * turns that into "error".
	 */
	protected String requestLogin(String... params) {
		JSONObject object2;
		String result = null;
		try {
			if (params[1] != null) {
				result = HttpUtil.putJson(params[0],
						new JSONObject(params[1]));

			} else {
				JSONObject obj = new JSONObject();
				obj.put("device_id", AppUtils.imei);
				result = HttpUtil.postJson(params[0], obj);
			}

			// A null, "-2", "-3" or "hasbinded…" reply ends here. The two known server texts are
			// only recognised inside a "hasbinded…" reply; anything else gives "error".
			if ((result == null)
					|| (result.startsWith("hasbinded") || "-2".equals(result) || "-3"
							.equals(result))) {
				if (result != null && result.contains("HUid does not exist!"))
					return "HUid does not exist!";
				if (result != null
						&& result.contains("HUid and password does not match!"))
					return "HUid and password does not match!";
				else
					return "error";
			} else if (result
					.contains("exceed the maximum one-key register times limitation")) {
				// A reply mentioning the one-key register limit becomes OUT_OF_QUOTA.
				return "OUT_OF_QUOTA";
			} else {
				// An exact "-1" passes through, and handleLoginResult reports it as a network
				// problem.
				if (result.equals("-1")) {
					return "-1";
				} else {
					// Any other reply must be a user JSON object; a parse failure is caught and
					// returns "error".
					object2 = new JSONObject(result);
					UserInfoBean userinfo = new UserInfoBean(object2);
					PribeLorApplication.setUser(userinfo);
					PribeLorApplication.saveUserInfoToLocal(activity, userinfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "error";
		}
		return "ok";
	}

	/**
	 * Maps the status string from requestLogin to UI actions. Dismissing the dialog is wrapped so
	 * that a failure there cannot stop the result handling.
	 */
	protected void handleLoginResult(String result) {

		try {
			if (activity.loadingDialog != null) {
				activity.loadingDialog.dismiss();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if ("ok".equals(result)) {
			String huid = PribeLorApplication.getUser(activity).getHuId();
			String password = PribeLorApplication.getUser(activity)
					.getPassword();
			activity.saveToSharedPreferences(
					"CACHE_TEMPORARY_USER_INFO_CACHE_FILE",
					"name", huid);
			activity.saveToSharedPreferences(
					"CACHE_TEMPORARY_USER_INFO_CACHE_FILE",
					"pwd", password);
			// The fields are refilled with the stored huid and password, so they show the account
			// now in use.
			activity.usernameEditText.setText(huid);
			activity.passwordEditText.setText(password);
			LoginHelper.restoreUser(activity);
			// In register mode the profile editor opens next, and the login screen is finished
			// unless isRegistering is set.
			if (activity.isRegisterMode) {
				activity.intent(ProfileEditorActivity.class);
				if (!activity.isRegistering)
					activity.finish();
			} else {
				LoginHelper.restoreUser(activity);
				FriendDao.scheduleFriendUpdateTask(PribeLorApplication.getInstance(), null);
				FriendDao.scheduleDeleteInfo(PribeLorApplication.getInstance());
				FriendDao.syncFriendImGroups(PribeLorApplication.getInstance());
				activity.intent(HomeActivity3.class);
				activity.finish();
			}
		} else if ("HUid does not exist!".equals(result)) {
			// Every failure branch re-enables the login button so the user can retry.
			activity.setLoginButtonEnabled(true);
			activity.showShort(activity.getString(R.string.huid_does_not_exist));
		} else if ("HUid and password does not match!".equals(result)) {
			activity.setLoginButtonEnabled(true);
			activity.showShort(activity
					.getString(R.string.huid_and_password_does_not_match));
		} else if ("OUT_OF_QUOTA".equals(result)) {
			activity.setLoginButtonEnabled(true);
			activity.showShort(activity.getString(R.string.sign_ups_run_out));
		} else if (result.equals("-1")) {
			activity.setLoginButtonEnabled(true);
			activity.showShort(activity
					.getString(R.string.the_network_is_unstable_check_the_network));
		} else {
			activity.setLoginButtonEnabled(true);
			activity.showShort(activity.getString(R.string.login_unknown_error));
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// AsyncTask's raw Object[] is copied into a String[]. A non-String param throws
		// ArrayStoreException here, outside requestLogin's catch.
		return requestLogin(java.util.Arrays.copyOf(params, params.length, String[].class));
	}

	@Override
	protected void onPostExecute(Object result) {
		handleLoginResult((String) result);
	}
}
