/*
 * Handles the server's answer to a moment-privacy change. On success it stores the sent choice in
 * the client-info prefs under the user's circle-region key, sets it on the in-memory user,
 * broadcasts the user-info update and shows a toast. On failure it shows a network-error toast.
 */
package com.pribelor.magics.activity;

import android.content.Intent;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.Constant;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.prefs.SharedPrefsHelper;
import com.dratatec.basic.util.StringUtils;

/**
 * Saves the moment privacy choice locally and on the user once the server accepted it.
 */
class UserEditCallback extends HttpCallback {

	final MySettingActivity host;
	/** The choice this request sent. */
	final String momentPrivacy;

	UserEditCallback(MySettingActivity host, String momentPrivacy) {
		this.host = host;
		this.momentPrivacy = momentPrivacy;
	}

	@Override
	public void onSuccess(Object result) {
		new SharedPrefsHelper(host).put("client_info_cache_file",
				Constant.getCircleRegionLocalKey(PribeLorApplication.getUser(host).getId()), momentPrivacy);
		// A choice that is not a number is stored on the user as -9, while the prefs keep the raw
		// string.
		PribeLorApplication.getUser(host).setMomentPrivacy(StringUtils.parseInt(momentPrivacy, -9));
		host.sendBroadcast(new Intent("MESSAGE:USER_INFO_UPDATE_SUCCESS_ACTION"));
		host.showShort(host.getString(R.string.save_success));
	}

	@Override
	public void onFailure(Throwable t, String errorNo, String strMsg) {
		host.showShort("网络错误，请稍候重试！");
	}
}
