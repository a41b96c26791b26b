package com.pribelor.magics.view;

import android.view.animation.Animation;

import com.dratatec.basic.anim.AnimationEndListener;
import com.dratatec.basic.util.AppUtils;

/**
 * After the EditText of an ArTextView2 has slid above the keyboard position, the slide is cleared
 * and the keyboard opened for it.
 */
class SoftInputDismissListener extends AnimationEndListener {

	final ArTextView2 view;

	SoftInputDismissListener(ArTextView2 view) {
		this.view = view;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.editText.clearAnimation();
		AppUtils.showKeyboard(view.getContext(), view.editText);
	}
}
