/*
 * Receives a motion event to handle as a swipe.
 */
package com.pribelor.magics.view;

import android.view.MotionEvent;

public interface SwipeTouchListener {
	void onMotionEvent(final MotionEvent event);
}
