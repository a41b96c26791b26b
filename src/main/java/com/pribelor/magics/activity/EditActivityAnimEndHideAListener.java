/*
 * Animation-end callback for EditActivity. When the hide animation finishes, it sets userInfoNode
 * to View.GONE, so the node stops taking layout space only after the animation.
 */
package com.pribelor.magics.activity;

import android.view.View;
import android.view.animation.Animation;

import com.dratatec.basic.anim.AnimationEndListener;

	/**
	 * 动画结束监听
	 * 
	 */
	class EditActivityAnimEndHideAListener extends AnimationEndListener {
		final EditActivity activity;

		EditActivityAnimEndHideAListener(EditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			activity.userInfoNode.setVisibility(View.GONE);
		}

	}
