/*
 * Handles the server reply to a request that binds an SNS account to the current user. parse reads
 * "plat_type", appends it after a comma to the user's bind type list, saves the user locally and
 * returns "ok", or "err" if the JSON is malformed. onSuccess shows the matching message and
 * refreshes the bind state. onFailure treats a 400 whose message names the current user's HuId as
 * already bound and appends the activity's platType instead; any other "has been binded" message
 * means another account holds it. onFinish hides both overlay views.
 */
package com.pribelor.magics.activity;

import android.content.Context;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.wxapi.WXEntryActivity;
import com.dratatec.basic.http.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

import android.view.View;
class BindSnsTask extends HttpCallback {
	final BindSSOActivity activity;

	BindSnsTask(BindSSOActivity activity, String... urls) {
		super(urls);
		this.activity = activity;
	}

	@Override
	public Object parse(String body) {
		// The WXEntryActivity callback is cleared as soon as a reply arrives, before any parsing.
		WXEntryActivity.setWXBack(null);
		String status = "ok";
		try {
			JSONObject json = new JSONObject(body);
			int bindType = json.optInt("plat_type");
			UserInfoBean user = PribeLorApplication
					.getUser(this.activity);
			// For example, a stored list "1" and a plat_type of 3 become "1,3"; optInt gives 0
			// when the key is missing.
			user.setBindSnsType(user.getBindSnsType() + ","
					+ bindType);
			PribeLorApplication.saveUserInfoToLocal(
					PribeLorApplication.getInstance(), user);
		} catch (JSONException ex) {
			ex.printStackTrace();
			status = "err";
		}
		return status;
	}

	@Override
	public void onSuccess(Object callback) {
		String status = (String) callback;
		if ("ok".equals(status)) {
			this.activity.showShort(this.activity
					.getString(R.string.bind_success_text));
			UserInfoBean user = PribeLorApplication
					.getUser(this.activity);

			this.activity.refreshBindState(user.getBindSnsType() + "");
		} else {
			this.activity.showShort(this.activity
					.getString(R.string.bind_error_text));
		}
	}

	@Override
	public void onFailure(Context ctx, int code, String errMsg) {
		// the account is already bound to the current user: treat as success
		if ((code == 400)
				&& (("SNS account "
						+ PribeLorApplication.getCurrentUser().getHuId() + " has been binded!")
						.equals(errMsg))) {
			this.activity.showShort(this.activity
					.getString(R.string.bind_success_text));
			UserInfoBean user = PribeLorApplication
					.getUser(this.activity);

			user.setBindSnsType(user.getBindSnsType() + ","
					+ this.activity.platType);
			PribeLorApplication.saveUserInfoToLocal(
					PribeLorApplication.getInstance(), user);

			this.activity.refreshBindState(user.getBindSnsType() + "");
		} else if ((errMsg != null) && (errMsg.startsWith("SNS account "))
				&& (errMsg.endsWith(" has been binded!"))) {
			this.activity.showShort(this.activity
					.getString(R.string.bind_error_account_has_been_binded));
		} else {
			this.activity.showShort(this.activity
					.getString(R.string.bind_error_text));
		}
	}

	@Override
	public void onFinish() {
		// Both overlays are hidden after success and failure alike.
		this.activity.getView(R.id.maskBar).setVisibility(View.GONE);
		this.activity.getView(R.id.progressBar1).setVisibility(View.GONE);
	}
}
