/*
 * Sets the view it was given to GONE after the given duration; nothing on the edit activity is
 * changed.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.dratatec.basic.anim.DelayedAnimation;

class EditHideViewDelayTask extends DelayedAnimation{
	final EditActivity activity;
	final View view;
	
	EditHideViewDelayTask(EditActivity editActivity, long duration, View view) {
		super(duration);
		this.activity = editActivity;
		this.view = view;
	}
	@Override
	public void onDelayEnd(){
		view.setVisibility(View.GONE);
	}
}
