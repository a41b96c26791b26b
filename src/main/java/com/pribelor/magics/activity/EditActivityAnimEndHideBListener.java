/*
 * Animation-end callback for EditActivity. It sets inputNode to View.GONE when its animation ends;
 * until then the view stays visible and laid out.
 */
package com.pribelor.magics.activity;

import android.view.View;
import android.view.animation.Animation;

import com.dratatec.basic.anim.AnimationEndListener;

	/**
	 * 动画结束监听
	 * 
	 */
	class EditActivityAnimEndHideBListener extends AnimationEndListener {
		final EditActivity activity;

		EditActivityAnimEndHideBListener(EditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			activity.inputNode.setVisibility(View.GONE);
		}

	}
