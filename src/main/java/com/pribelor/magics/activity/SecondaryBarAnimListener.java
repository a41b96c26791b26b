/*
 * When the animation ends, sets moreNode to GONE, so the bar stays visible through the animation
 * and leaves layout only afterwards.
 */
package com.pribelor.magics.activity;

import android.view.View;
import android.view.animation.Animation;

import com.dratatec.basic.anim.AnimationEndListener;

class SecondaryBarAnimListener extends AnimationEndListener{

	final LiveMessagePreviewActivity activity;
	
	SecondaryBarAnimListener(LiveMessagePreviewActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		activity.moreNode.setVisibility(View.GONE);
	}

}
