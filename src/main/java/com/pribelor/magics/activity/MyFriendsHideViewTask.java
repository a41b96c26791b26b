/*
 * After the given delay, hides whichever view was passed to the constructor, so one class serves
 * any view.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.dratatec.basic.anim.DelayedAnimation;

class MyFriendsHideViewTask extends DelayedAnimation {

	final MyFriendsActivity activity;

	final View view;

	MyFriendsHideViewTask(MyFriendsActivity activity, long duration, View view) {
		super(duration);
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void onDelayEnd() {
		view.setVisibility(View.GONE);
	}
}
