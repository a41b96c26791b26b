/*
 * After the given delay, hides the search clear view by setting it to GONE.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.dratatec.basic.anim.DelayedAnimation;

class MyFriendsHideMaskTask extends DelayedAnimation {

	final MyFriendsActivity activity;

	MyFriendsHideMaskTask(MyFriendsActivity activity, long duration) {
		super(duration);
		this.activity = activity;
	}

	@Override
	public void onDelayEnd() {
		activity.clearSearchView.setVisibility(View.GONE);
	}
}
