/*
 * Animation-end callback for EditActivity. It opens the soft keyboard on nameInput through
 * AppUtils.showKeyboard, but only once the animation this listener is attached to has finished.
 */
package com.pribelor.magics.activity;

import android.view.animation.Animation;

import com.dratatec.basic.anim.AnimationEndListener;
import com.dratatec.basic.util.AppUtils;

/**
 * 动画结束监听
 * 
 */
class EditActivityAnimEndStartListener extends AnimationEndListener {
	final EditActivity activity;

	EditActivityAnimEndStartListener(EditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		AppUtils.showKeyboard(activity, activity.nameInput);
	}

}
