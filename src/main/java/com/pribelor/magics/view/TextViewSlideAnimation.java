package com.pribelor.magics.view;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

/**
 * Slides the EditText of an ArTextView2 from a top by an offset; the reached top is kept as the
 * view's scrollOffset so later layouts leave it there.
 */
class TextViewSlideAnimation extends Animation {

	final ArTextView2 view;

	private final int fromTop;

	private final int offset;

	TextViewSlideAnimation(ArTextView2 view, int fromTop, int offset) {
		this.view = view;
		this.fromTop = fromTop;
		this.offset = offset;
		setDuration(200);
		setInterpolator(new DecelerateInterpolator());
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		int top = fromTop + (int) (offset * interpolatedTime);
		view.editText.layout(view.editText.getLeft(), top, view.editText.getRight(), top + view.editText.getHeight());
		view.scrollOffset = top;
	}
}
