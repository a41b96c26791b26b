/*
 * Once the delay passed in has elapsed, DelayedAnimation calls onDelayEnd, which sets the preview
 * activity's cameraNode to GONE.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.dratatec.basic.anim.DelayedAnimation;

class CircleHideViewTimerTask extends DelayedAnimation {
	final CircleMessagePreviewActivity activity;
	
	CircleHideViewTimerTask(CircleMessagePreviewActivity paramCircleMessagePreviewActivity, long paramLong) {
		super(paramLong);
		this.activity = paramCircleMessagePreviewActivity;
	}
	@Override
	public void onDelayEnd(){
		activity.cameraNode.setVisibility(View.GONE);
	}

}
