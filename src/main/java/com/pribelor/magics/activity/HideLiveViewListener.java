/*
 * When the animation it listens to ends, hides the live activity's more-node view, so the view
 * disappears only after the animation has finished.
 */
package com.pribelor.magics.activity;

import android.view.View;
import android.view.animation.Animation;

import com.dratatec.basic.anim.AnimationEndListener;

class HideLiveViewListener extends AnimationEndListener {
	
	final MyLiveActivity host;
	
	HideLiveViewListener(MyLiveActivity host) {
		this.host = host;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
			host.moreNodeView.setVisibility(View.GONE);
	}
	
}
