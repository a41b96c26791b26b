/*
 * After the given delay, hides the activity's letter hint view by setting it to GONE.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.dratatec.basic.anim.DelayedAnimation;

class MyFriendsHideHeaderTask extends DelayedAnimation {

	final MyFriendsActivity activity;

	MyFriendsHideHeaderTask(MyFriendsActivity activity, long duration) {
		super(duration);
		this.activity = activity;
	}

	@Override
	public void onDelayEnd() {
		activity.letterHintView.setVisibility(View.GONE);
	}

}
