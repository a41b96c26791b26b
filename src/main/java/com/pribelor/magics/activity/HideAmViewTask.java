/*
 * Once the delay passed to the base elapses, hides the fragment's fast-slide shadow view by
 * setting it to GONE.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.dratatec.basic.anim.DelayedAnimation;

class HideAmViewTask extends DelayedAnimation {

	final MyFriendsFragment host;
	
	HideAmViewTask(MyFriendsFragment host, long delayTime) {
		super(delayTime);
		this.host = host;
	}

	@Override
	public void run() {
		host.fastSlideShadow.setVisibility(View.GONE);
	}
	
}
