package com.dratatec.basic.anim;

import android.animation.Animator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;

/**
 * Parameters of one view animation (duration, start offset, fill, repeat, interpolator) and the
 * listener that runs the end hooks when that animation ends. ViewAnimator starts the animation;
 * it works for both property animators and view animations.
 */
public class DelayedAnimation implements Animator.AnimatorListener, Animation.AnimationListener {
	public long duration;
	public long startOffset;
	public boolean fillAfter;
	public int repeatCount;
	public Interpolator interpolator;
	private boolean ended;

	public DelayedAnimation(long duration) {
		this.duration = duration;
	}

	public DelayedAnimation(boolean fillAfter, int startOffset, int duration, int repeatCount, Interpolator interpolator) {
		this.fillAfter = fillAfter;
		this.startOffset = startOffset;
		this.duration = duration;
		this.repeatCount = repeatCount;
		this.interpolator = interpolator;
	}

	/**
	 * Applies these parameters to a view animation and listens to it.
	 */
	public Animation apply(Animation animation) {
		animation.setDuration(duration);
		animation.setStartOffset(startOffset);
		animation.setFillAfter(fillAfter);
		animation.setRepeatCount(repeatCount);
		if (interpolator != null) {
			animation.setInterpolator(interpolator);
		}
		animation.setAnimationListener(this);
		return animation;
	}

	/**
	 * Applies these parameters to a property animator and listens to it.
	 */
	public Animator apply(Animator animator) {
		animator.setDuration(duration);
		animator.setStartDelay(startOffset);
		if (interpolator != null) {
			animator.setInterpolator(interpolator);
		}
		animator.addListener(this);
		return animator;
	}

	/** Called once when the animation has ended. */
	public void onDelayEnd() {
	}

	public void onEnd() {
	}

	public void execute() {
	}

	public void run() {
	}

	public void hideView() {
	}

	public void onDelayed() {
	}

	private void end() {
		if (ended) {
			return;
		}
		ended = true;
		onDelayEnd();
		onEnd();
		execute();
		run();
		hideView();
		onDelayed();
	}

	@Override
	public void onAnimationStart(Animator animation) {
		ended = false;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		end();
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		ended = false;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		end();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
