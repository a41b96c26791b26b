/*
 * Delayed task for EditPasswordActivity. Once the interval given to the constructor has passed, it
 * sets saveButton to View.GONE.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.dratatec.basic.anim.DelayedAnimation;

/**
 * 保存按钮隐藏任务
 * 
 */
class EditPasswordHideViewTask extends DelayedAnimation {
	final EditPasswordActivity activity;

	EditPasswordHideViewTask(EditPasswordActivity activity, long interval) {
		super(interval);
		this.activity = activity;
	}

	@Override
	public void onDelayEnd() {
		activity.saveButton.setVisibility(View.GONE);
	}
}
