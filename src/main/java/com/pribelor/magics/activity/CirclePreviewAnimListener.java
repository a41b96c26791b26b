package com.pribelor.magics.activity;

import android.view.View;
import android.view.animation.Animation;

import com.dratatec.basic.anim.AnimationEndListener;

/**
 * When the animation ends, the share node is set to GONE so it stops taking space.
 */
class CirclePreviewAnimListener extends AnimationEndListener {

	final CircleMessagePreviewActivity activity;
	
	CirclePreviewAnimListener(CircleMessagePreviewActivity paramCircleMessagePreviewActivity) { 
		this.activity = paramCircleMessagePreviewActivity;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		activity.shareNode.setVisibility(View.GONE);
	}	
}
