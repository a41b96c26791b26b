/*
 * Handles the reply to an SNS unbind request for BindSSOActivity. parse clears the WXEntryActivity
 * callback and always returns "ok", so onSuccess removes the activity's platType from the user's
 * bind type string and refreshes the bind state. onFailure treats "No SNS account has been
 * binded!" as a successful unbind and shows the unbind error for anything else. onFinish hides
 * both overlay views.
 */
package com.pribelor.magics.activity;

import android.content.Context;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.wxapi.WXEntryActivity;
import com.dratatec.basic.http.HttpCallback;

import android.view.View;
class UnbindSnsTask extends HttpCallback {
	final BindSSOActivity activity;

	UnbindSnsTask(BindSSOActivity activity, String... urls) {
		super(urls);
		this.activity = activity;
	}

	@Override
	public Object parse(String body) {
		WXEntryActivity.setWXBack(null);
		return "ok";
	}

	@Override
	public void onSuccess(Object callback) {
		String status = (String) callback;
		if ("ok".equals(status)) {
			this.activity.showShort(this.activity
					.getString(R.string.unbind_success_text));
			UserInfoBean user = PribeLorApplication
					.getUser(this.activity);

			// replaceAll treats platType as a regular expression and leaves the separating commas:
			// for example, "1,3" with platType "3" becomes "1,".
			user.setBindSnsType(user.getBindSnsType().replaceAll(
					this.activity.platType, ""));

			this.activity.refreshBindState(user.getBindSnsType() + "");
		} else {
			this.activity.showShort(this.activity
					.getString(R.string.bind_error_text));
		}
	}

	@Override
	public void onFailure(Context ctx, int code, String errMsg) {
		// nothing bound on the server side: treat as unbound
		if ("No SNS account has been binded!".equals(errMsg)) {
			onSuccess("ok");
		} else {
			this.activity.showShort(this.activity
					.getString(R.string.unbind_error_text));
		}
	}

	@Override
	public void onFinish() {
		this.activity.getView(R.id.maskBar).setVisibility(View.GONE);
		this.activity.getView(R.id.progressBar1).setVisibility(View.GONE);
	}
}
