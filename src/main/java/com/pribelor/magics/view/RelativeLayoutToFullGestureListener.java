/*
 * Gesture listener for RelativeLayoutToFull that turns a single tap into a call to the view's
 * click listener, passing the view itself.
 */
package com.pribelor.magics.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

class RelativeLayoutToFullGestureListener implements GestureDetector.OnGestureListener {

	final RelativeLayoutToFull view;
	
	RelativeLayoutToFullGestureListener (RelativeLayoutToFull view) {
		this.view = view;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true on down makes the GestureDetector keep reporting the rest of the gesture,
		// which the tap handling depends on.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (view.clickListener != null) {
			view.clickListener.onClick(view);
		}
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Scrolls and flings are reported as handled but do nothing.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}

}
