package com.pribelor.magics.activity;

import android.view.View;
import android.view.animation.Animation;

import com.dratatec.basic.anim.AnimationEndListener;

/**
 * When the animation ends, the more node is set to GONE so it stays hidden afterwards.
 */
class CirclePreviewAnimEndListener extends AnimationEndListener {
	final CircleMessagePreviewActivity activity;
	
	CirclePreviewAnimEndListener(CircleMessagePreviewActivity paramCircleMessagePreviewActivity) {
		this.activity = paramCircleMessagePreviewActivity;
	}
	@Override
	public void onAnimationEnd(Animation animation) {
		activity.moreNode.setVisibility(View.GONE);
	} 
}
