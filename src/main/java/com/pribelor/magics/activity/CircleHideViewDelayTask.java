/*
 * Sets the view passed to the constructor to GONE once the given duration has elapsed; it changes
 * nothing on the activity.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.dratatec.basic.anim.DelayedAnimation;

class CircleHideViewDelayTask extends DelayedAnimation{
	
	final CircleMessagePreviewActivity activity;
	final View view;
	
	CircleHideViewDelayTask(CircleMessagePreviewActivity previewActivity, long duration, View view) {
		super(duration);
		this.activity = previewActivity;
		this.view = view;
	}
	@Override
	public void onDelayEnd(){
		view.setVisibility(View.GONE);
	}
}
