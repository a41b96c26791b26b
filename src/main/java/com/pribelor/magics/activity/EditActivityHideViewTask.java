/*
 * Delayed task for EditActivity. After the interval given to the constructor elapses, it sets
 * whiteMaskView to View.GONE and removes the white overlay.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.dratatec.basic.anim.DelayedAnimation;

/**
 * 渐隐白色蒙层任务
 * 
 */
class EditActivityHideViewTask extends DelayedAnimation {
	final EditActivity activity;

	EditActivityHideViewTask(EditActivity activity, long interval) {
		super(interval);
		this.activity = activity;
	}

	@Override
	public void onDelayEnd() {
		activity.whiteMaskView.setVisibility(View.GONE);
	}
}
