/*
 * Hides the given view with View.GONE once the delay passed to DelayedAnimation has elapsed. GONE
 * also frees the view's layout space.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.dratatec.basic.anim.DelayedAnimation;

class HideViewTask2 extends DelayedAnimation {
	final LoginActivity activity;
	final View view;

	HideViewTask2(LoginActivity loginactivity, long l, View view1) {
		super(l);
		activity = loginactivity;
		view = view1;
	}

	@Override
	public void onDelayed() {
		view.setVisibility(View.GONE);
	}
}
