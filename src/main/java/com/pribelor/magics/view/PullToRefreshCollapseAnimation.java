/*
 * Slides the pull-to-refresh header offset from minus headerHeight up to zero. With headerHeight
 * 120, time 0.25 sets -90.
 */
package com.pribelor.magics.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class PullToRefreshCollapseAnimation extends Animation {

	final PullToRefreshView view;
	
	PullToRefreshCollapseAnimation(PullToRefreshView view) {
		this.view = view;
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		int offset = (int) (PullToRefreshView.headerHeight * (1f - interpolatedTime));
		view.setHeaderOffset(-offset);
	}
	
}
