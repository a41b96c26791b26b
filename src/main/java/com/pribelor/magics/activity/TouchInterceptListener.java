package com.pribelor.magics.activity;

import android.view.MotionEvent;

import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.views.TouchEventListener;

/**
 * A touch going down on the list closes the soft keyboard when it is shown.
 */
class TouchInterceptListener implements TouchEventListener {
	final VideoReleaseActivity activity;

	TouchInterceptListener(VideoReleaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && AppUtils.isKeyboardShown(activity)) {
			AppUtils.hideKeyboardForBinder(activity, activity.searchEditText.getWindowToken());
		}
	}
}
