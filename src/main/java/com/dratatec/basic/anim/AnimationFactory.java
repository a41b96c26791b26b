/*
 * Builds the paired show and hide sets; each of the other five methods returns one of these two
 * unchanged.
 */
package com.dratatec.basic.anim;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/**
 * Show and hide animations of the bottom menus: they slide in from below their own height while
 * fading in, and slide out the same way while fading out.
 */
public class AnimationFactory {

	public static AnimationSet createShowAnimation(int duration) {
		// True makes the translation and the fade share the set's interpolator.
		AnimationSet set = new AnimationSet(true);
		// Y values are multiples of the view's own height: 1 starts it one full height below its
		// place, 0 ends it in place; X stays at 0 throughout.
		set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0));
		set.addAnimation(new AlphaAnimation(0f, 1f));
		// The set's duration is passed to both children, so slide and fade run in step; 300 gives
		// each 300 ms.
		set.setDuration(duration);
		return set;
	}

	public static AnimationSet createHideAnimation(int duration) {
		AnimationSet set = new AnimationSet(true);
		// Reversed path: from 0 (in place) to 1, ending one full height below.
		set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1));
		set.addAnimation(new AlphaAnimation(1f, 0f));
		set.setDuration(duration);
		return set;
	}

	public static AnimationSet createSetAnimation(int duration) {
		return createShowAnimation(duration);
	}

	public static AnimationSet createInAnimation(int duration) {
		return createShowAnimation(duration);
	}

	public static Animation createAnimation(int duration) {
		return createHideAnimation(duration);
	}

	/**
	 * Returns the whole hide set, a slide down as well as a fade out.
	 */
	public static Animation createFade(int duration) {
		return createHideAnimation(duration);
	}

	public static Animation createOutAnimation(int duration) {
		return createHideAnimation(duration);
	}
}
