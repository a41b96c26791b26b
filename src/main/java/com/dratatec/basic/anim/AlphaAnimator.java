/*
 * Forwards an alpha change of the view from one opacity to another to ViewAnimator.animateAlpha
 * unchanged.
 */
package com.dratatec.basic.anim;

import android.view.View;

import com.dratatec.basic.views.anim.ViewAnimator;

public class AlphaAnimator {

	public static void animateAlpha(View view, float from, float to, DelayedAnimation animation) {
		ViewAnimator.animateAlpha(view, from, to, animation);
	}
}
