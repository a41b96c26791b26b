/*
 * Relays the result of a third-party login used for account binding to BindSSOActivity's
 * securityHandler. On completion it reads the platform's user id and sends message 1 for QZone or
 * message 2 for SinaWeibo, with that id as obj; any other platform name sends nothing. Error and
 * cancel show a short message and send empty message 11, but only while THIS_ACTIVITY_STATE is
 * true.
 */
package com.pribelor.magics.activity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.pribelor.magics.R;

import java.util.HashMap;

class BindSSOShareListener implements PlatformActionListener {

	final BindSSOActivity activity;

	BindSSOShareListener(BindSSOActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (this.activity.THIS_ACTIVITY_STATE) {
			activity.postShowShort(this.activity
					.getString(R.string.bind_error_text));
			this.activity.securityHandler
					.sendEmptyMessage(11);
		}
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		String userId = platform.getDb().getUserId();
		String platformNname = platform.getDb().getPlatformNname();
		// Both name checks ignore case and run one after the other, and at most one of them can
		// match.
		if (platformNname.equalsIgnoreCase("QZone")) {
			this.activity.securityHandler.sendMessage(this.activity.securityHandler
					.obtainMessage(1, userId));
		}
		if (platformNname.equalsIgnoreCase("SinaWeibo")) {
			this.activity.securityHandler.sendMessage(this.activity.securityHandler
					.obtainMessage(2, userId));
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if (this.activity.THIS_ACTIVITY_STATE) {
			this.activity.postShowShort(this.activity
					.getString(R.string.bind_cancel_text));
			this.activity.securityHandler
					.sendEmptyMessage(11);
		}
	}
}
