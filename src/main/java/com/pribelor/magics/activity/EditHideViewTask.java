/*
 * When the duration given at construction ends, hides the stored view; the edit activity is left
 * as it is.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.dratatec.basic.anim.DelayedAnimation;

class EditHideViewTask extends DelayedAnimation {
	final EditActivity activity;
	final View view;
	
	EditHideViewTask(EditActivity editActivity, long duration, View view) {
		super(duration);
		this.activity = editActivity;
		this.view = view;
	}
	@Override
	public void onDelayEnd(){
		view.setVisibility(View.GONE);
	}

}
