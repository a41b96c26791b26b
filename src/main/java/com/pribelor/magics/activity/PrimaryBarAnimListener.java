/*
 * When the animation ends, sets shareNode to GONE, so the bar stays visible for the whole
 * animation and leaves layout only afterwards.
 */
package com.pribelor.magics.activity;

import android.view.View;
import android.view.animation.Animation;

import com.dratatec.basic.anim.AnimationEndListener;

class PrimaryBarAnimListener extends AnimationEndListener{

	final LiveMessagePreviewActivity activity;
	
	PrimaryBarAnimListener(LiveMessagePreviewActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		activity.shareNode.setVisibility(View.GONE);
	}

}
