/*
 * After the duration given at construction, hides the stored view by setting it GONE; the activity
 * itself is left unchanged.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.dratatec.basic.anim.DelayedAnimation;

class CircleHideViewTask extends DelayedAnimation {

	final CircleMessagePreviewActivity activity;
	final View view;
	
	CircleHideViewTask(CircleMessagePreviewActivity previewActivity, long duration, View view) {
		super(duration);
		this.activity = previewActivity;
		this.view = view;
	}
	@Override
	public void onDelayEnd(){
		view.setVisibility(View.GONE);
	}

}
