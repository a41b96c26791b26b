/*
 * Slides the pull-to-refresh header offset from zero down to minus headerHeight. With headerHeight
 * 120, time 0.25 sets -30.
 */
package com.pribelor.magics.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class PullToRefreshShrinkAnimation extends Animation {

	final PullToRefreshView view;
	
	PullToRefreshShrinkAnimation(PullToRefreshView view) {
		this.view = view;
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		int offset = (int) (PullToRefreshView.headerHeight * interpolatedTime);
		view.setHeaderOffset(-offset);
	}
	
}
