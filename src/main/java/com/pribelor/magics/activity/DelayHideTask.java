/*
 * Once the delay given to the DelayedAnimation base ends, hides the passed view with GONE, so it
 * no longer takes layout space.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.dratatec.basic.anim.DelayedAnimation;

class DelayHideTask extends DelayedAnimation {

	final MyFriendsFragment host;
	final View v;
	
	DelayHideTask(MyFriendsFragment host, long delayTime, View v) {
		super(delayTime);
		this.host = host;
		this.v = v;
	}

	@Override
	public void run() {
		v.setVisibility(View.GONE);
	}
}
