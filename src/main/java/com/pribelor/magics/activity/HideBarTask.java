/*
 * Delayed task whose execute sets the given view to GONE, which removes it from layout rather than
 * only hiding it; the delay is handed to DelayedAnimation.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.dratatec.basic.anim.DelayedAnimation;

class HideBarTask extends DelayedAnimation{

	final LiveMessagePreviewActivity activity;
	
	final View view;
	
	HideBarTask(LiveMessagePreviewActivity activity, long delayMillis, View view){
		super(delayMillis);
		this.activity = activity;
		this.view = view;
	}
	
	@Override
	public void execute() {
		view.setVisibility(View.GONE);
	}

}
