/*
 * Delayed task whose execute sets the given view to GONE, taking it out of layout; the delay in
 * milliseconds is passed straight to DelayedAnimation.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.dratatec.basic.anim.DelayedAnimation;

class HideViewTask extends DelayedAnimation{

	final LiveMessagePreviewActivity activity;
	
	final View view;
	
	HideViewTask(LiveMessagePreviewActivity activity, long delayMillis, View view){
		super(delayMillis);
		this.activity = activity;
		this.view = view;
	}
	
	@Override
	public void execute() {
		view.setVisibility(View.GONE);
	}

}
