/*
 * After the delay given to the base, sets the passed view to GONE; the live activity reference is
 * only stored.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.dratatec.basic.anim.DelayedAnimation;

class HideLiveViewTask extends DelayedAnimation {

	final MyLiveActivity host;
	
	final View v;
	
	HideLiveViewTask(MyLiveActivity host, long delayTime, View v) {
		super(delayTime);
		this.host = host;
		this.v = v;
	}

	@Override
	public void run() {
		v.setVisibility(View.GONE);
	}
	
}
