/*
 * Delayed task for MySubscribeLiveActivity that sets the given view to GONE when onDelayEnd runs
 * after the constructor's delay.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.dratatec.basic.anim.DelayedAnimation;

class HideViewTask3 extends DelayedAnimation {
	final MySubscribeLiveActivity activity;
	final View view;
	
	HideViewTask3(MySubscribeLiveActivity activity, long delayMillis, View view) {
		super(delayMillis);
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void onDelayEnd() {
		view.setVisibility(View.GONE);
	}
}
