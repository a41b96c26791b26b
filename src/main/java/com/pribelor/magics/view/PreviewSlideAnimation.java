/*
 * Moves one of the filter preview's two offsets from startOffset across distance and redraws on
 * each frame until the view is marked dirty.
 */
package com.pribelor.magics.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class PreviewSlideAnimation extends Animation {
	
	final PreviewFilterView view;
	
	private int distance;
	private int startOffset;
	private int target;
	
	PreviewSlideAnimation (PreviewFilterView view, int distance, int startOffset, int target) {
		this.view = view;
		this.distance = distance;
		this.startOffset = startOffset;
		this.target = target;
		// The shared listener sets dirty back to true when the animation ends, which freezes the
		// offsets. Clearing it here lets this run's frames apply.
		setAnimationListener(view.animationListener);
		view.dirty = false;
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (!view.dirty) {
			// With distance 200, startOffset 50 and time 0.5 the offset is 150. Targets 0 and 1
			// move rightOffset, targets 2 and 3 move leftOffset, and other targets move nothing.
			float offset = distance * interpolatedTime;
			switch (target) {
			case 0:
			case 1:
				view.rightOffset = (int) (offset + startOffset);
				break;
			case 2:
			case 3:
				view.leftOffset = (int) (offset + startOffset);
				break;
			default:
				break;
			}
			view.updateDrawRect();
			view.postInvalidate();
		}
	}

}
