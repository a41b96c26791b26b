/*
 * Static pass-throughs to ViewAnimator: alpha and fade forward the view, start and end opacity and
 * the AnimationDelay as given.
 */
package com.dratatec.basic.anim;

import android.view.View;

import com.dratatec.basic.views.anim.ViewAnimator;

public class AnimUtils {

	public static void alpha(View view, float from, float to, AnimationDelay delay) {
		ViewAnimator.alpha(view, from, to, delay);
	}

	public static void fade(View view, float from, float to, AnimationDelay delay) {
		ViewAnimator.fade(view, from, to, delay);
	}
}
