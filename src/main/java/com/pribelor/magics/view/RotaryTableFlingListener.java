/*
 * Turns a fling on the rotary table into a decelerating spin animation that starts from the
 * table's current rotation.
 */
package com.pribelor.magics.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

class RotaryTableFlingListener implements GestureDetector.OnGestureListener {

	final RotaryTableView view;

	RotaryTableFlingListener (RotaryTableView view) {
		this.view = view;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Turn the fling into a signed spin speed depending on the side of the center it ended on
		if (Math.abs(velocityX) > Math.abs(velocityY)) {
			// On a mostly horizontal fling ending below centerY, the sign flips. On a vertical
			// fling, velocityY is used instead, and it is negated left of centerX.
			if (e2.getY() > view.centerY) {
				velocityX = -velocityX;
			}
		} else {
			if (e2.getX() > view.centerX) {
				velocityX =  velocityY;
			} else {
				velocityX = -velocityY;
			}
		}

		// The spin is velocity divided by 10, clamped to plus or minus 1440. The duration is the
		// absolute velocity capped at 1440, halved. For example, 2000 ending below the center
		// gives a spin of -200 over 720 ms.
		RotaryTableSpinAnimation animation = new RotaryTableSpinAnimation(view, view.rotation, Math.max(-1440, Math.min(1440, (int) (velocityX / 10f))));
		animation.setDuration((long) (Math.min(Math.abs(velocityX), 1440f) / 2f));
		animation.setInterpolator(new DecelerateInterpolator());
		view.startAnimation(animation);

		return true;
	}

}
