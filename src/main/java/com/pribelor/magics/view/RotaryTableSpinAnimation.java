/*
 * Spins the rotary table by setting its rotation to startAngle plus the delta times the
 * interpolated time, then asking for a redraw. Start 10 and delta -200 at time 0.5 give -90.
 */
package com.pribelor.magics.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class RotaryTableSpinAnimation extends Animation {

	final RotaryTableView view;
	
	float startAngle;
	float angleDelta;
	
	public RotaryTableSpinAnimation(RotaryTableView view, float alpha, float spin) {
		this.view = view;
		startAngle = alpha;
		angleDelta = spin;
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		view.rotation = startAngle + angleDelta * interpolatedTime;
		view.postInvalidate();
	}

}
