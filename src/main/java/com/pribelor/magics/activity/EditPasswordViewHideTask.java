/*
 * Delayed task that sets the view passed to its constructor to View.GONE once the interval passes,
 * so one class can hide any view.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.dratatec.basic.anim.DelayedAnimation;

/**
 * 视图隐藏任务
 * 
 */
class EditPasswordViewHideTask extends DelayedAnimation {
	final EditPasswordActivity activity;
	final View view;

	EditPasswordViewHideTask(EditPasswordActivity activity, long interval,
			View view) {
		super(interval);
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void onDelayEnd() {
		view.setVisibility(View.GONE);
	}
}
