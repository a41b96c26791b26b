/*
 * Delayed task that sets FindUserListActivity's clearButton to View.GONE once the constructor's
 * interval has passed.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.dratatec.basic.anim.DelayedAnimation;

class FindUserListHideViewTask extends DelayedAnimation {
	final FindUserListActivity activity;

	FindUserListHideViewTask(FindUserListActivity activity, long interval) {
		super(interval);
		this.activity = activity;
	}

	@Override
	public void onDelayEnd() {
		activity.clearButton.setVisibility(View.GONE);
	}
}
