package com.pribelor.magics.activity;

import android.graphics.BitmapFactory;

import com.pribelor.magics.R;
import com.dratatec.basic.AsyncCallback;

/**
 * Task 1 reads the cached user-center rows (null without a cache); task 3 decodes the default
 * profile background.
 */
class UserCenterAsyncCallback implements AsyncCallback {
	final MeCenterActivity activity;

	UserCenterAsyncCallback(MeCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public Object async(int what, Object arg) {
		if (what == 1) {
			return activity.userCache.hasCache() ? activity.userCache.load() : null;
		} else if (what == 3) {
			activity.defaultBitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.cs);
			return activity.defaultBitmap;
		}
		return null;
	}
}
