package com.pribelor.magics.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.nineoldandroids.view.ViewHelper;

/**
 * Slides the touched list item horizontally from startX to endX, skipping frames once touchedView
 * is cleared.
 */
class SlideDeleteSlideAnimation extends Animation {

	final SlideDeleteListView view;
	
	int startX;
	int endX;
	int distance;
	
	public SlideDeleteSlideAnimation(SlideDeleteListView view, int left, int right) {
		this.view = view;
		startX = left;
		endX = right;
		distance = right - left;
		// The duration is 0.6 ms per pixel with a 180 ms floor: 500 px takes 300 ms and 100 px
		// takes 180 ms.
		setDuration(Math.max((long) (Math.abs(distance) * 0.6f), 180));
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (view.touchedView != null) {
			float offset = startX + distance * interpolatedTime;
			ViewHelper.setTranslationX(view.touchedView, offset);
		}
	}
	
}
