/*
 * Slides the PullToRefreshView2 header offset from zero down to minus headerHeight. With
 * headerHeight 120, time 0.25 sets -30.
 */
package com.pribelor.magics.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class PullToRefreshView2ShrinkAnimation extends Animation {

	final PullToRefreshView2 view;
	
	PullToRefreshView2ShrinkAnimation(PullToRefreshView2 view) {
		this.view = view;
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		int offset = (int) (PullToRefreshView2.headerHeight * interpolatedTime);
		view.setHeaderOffset(-offset);
	}
	
}
