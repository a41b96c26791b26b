/*
 * Turns the three share-platform outcomes into short on-screen messages, one string resource each
 * for error, completion and cancel.
 */
package com.pribelor.magics.activity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.pribelor.magics.R;

import java.util.HashMap;

class AboutHatuShareListener implements PlatformActionListener {

	final AboutHatuActivity activity;

	AboutHatuShareListener(AboutHatuActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// Each callback first checks THIS_ACTIVITY_STATE, so no message is posted while that flag
		// is false.
		if (this.activity.THIS_ACTIVITY_STATE)
			this.activity.postShowShort(this.activity
					.getString(R.string.follow_repeat_text));
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		if (this.activity.THIS_ACTIVITY_STATE)
			this.activity.postShowShort(this.activity
					.getString(R.string.follow_success_text));

	}

	@Override
	public void onCancel(Platform platform, int action) {
		if (this.activity.THIS_ACTIVITY_STATE)
			this.activity.postShowShort(this.activity
					.getString(R.string.follow_cancel_text));
	}

}
