/*
 * Listens to the filter preview slide. At the start it signals the filter name listener, and at
 * the end it marks the view dirty and refreshes bitmaps if the view is snapping.
 */
package com.pribelor.magics.view;

import android.view.animation.Animation;

class PreviewFilterAnimationListener implements Animation.AnimationListener {

	final PreviewFilterView view;
	
	PreviewFilterAnimationListener (PreviewFilterView view) {
		this.view = view;
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		if (view.filterNameListener != null) {
			view.filterNameListener.onSlideStart();
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Setting dirty makes PreviewSlideAnimation skip any further frames.
		view.dirty = true;
		if (view.snapping) {
			view.refreshBitmaps();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

}
