/*
 * When the delay passed to the constructor runs out, sets the edit screen's saveButton to GONE.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.dratatec.basic.anim.DelayedAnimation;

class EditHideButtonTask extends DelayedAnimation {
	final EditActivity activity;
	
	EditHideButtonTask(EditActivity paramEditActivity, long paramLong) {
		super(paramLong);
		this.activity = paramEditActivity;
	}
	@Override
	public void onDelayEnd(){
		activity.saveButton.setVisibility(View.GONE);
	}
}
