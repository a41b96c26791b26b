/*
 * Each public method builds one view animation (alpha, translate or rotate) and hands it to start,
 * which copies duration, start offset, fill and repeat count from the AnimParams and registers
 * that same object as the listener. AnimParams thus carries both the settings and the end
 * callback; subclasses override its no-argument onAnimationEnd.
 */
package com.dratatec.basic.anim;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Starts view animations with the settings of an AnimParams, which also hears their end.
 */
public class BasicAnimUtil {

	public static void animAlpha(View view, float from, float to, AnimParams params) {
		start(view, new AlphaAnimation(from, to), params);
	}

	public static void animTranslate(View view, int fromXType, float fromXValue, int toXType, float toXValue,
			int fromYType, float fromYValue, int toYType, float toYValue, AnimParams params) {
		start(view, new TranslateAnimation(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType,
				toYValue), params);
	}

	/**
	 * Rotates around the pivot point (pivotX, pivotY) given in pixels of the view.
	 */
	public static void animRotate(View view, int fromDegrees, int toDegrees, int pivotX, int pivotY, AnimParams params) {
		// For a 100 by 100 px view, pivot 50, 50 turns it about its centre.
		start(view, new RotateAnimation(fromDegrees, toDegrees, pivotX, pivotY), params);
	}

	private static void start(View view, Animation animation, AnimParams params) {
		animation.setDuration(params.duration);
		animation.setStartOffset(params.startOffset);
		// Without fillAfter the view snaps back to its start state when the animation ends.
		animation.setFillAfter(params.fillAfter);
		animation.setRepeatCount(params.repeatCount);
		animation.setAnimationListener(params);
		view.startAnimation(animation);
	}

	public static class AnimParams implements Animation.AnimationListener {
		public boolean fillAfter;
		public long startOffset;
		public long duration;
		public int repeatCount;

		/**
		 * Leaves fillAfter false and offset and repeatCount at 0: one run, no delay, then revert.
		 */
		public AnimParams(long duration) {
			this.duration = duration;
		}

		public AnimParams(boolean fillAfter, long startOffset, long duration, int repeatCount) {
			this.fillAfter = fillAfter;
			this.startOffset = startOffset;
			this.duration = duration;
			this.repeatCount = repeatCount;
		}

		/** Called when the animation has ended. */
		public void onAnimationEnd() {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Forwards to the no-argument hook, which is what subclasses override.
			onAnimationEnd();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
}
