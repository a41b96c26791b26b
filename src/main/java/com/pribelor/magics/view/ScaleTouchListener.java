/*
 * Receives a motion event to handle as a scale gesture.
 */
package com.pribelor.magics.view;

import android.view.MotionEvent;

public interface ScaleTouchListener {
	void onScaleEvent(final MotionEvent event);
}
