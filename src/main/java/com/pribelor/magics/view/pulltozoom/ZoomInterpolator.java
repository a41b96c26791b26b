package com.pribelor.magics.view.pulltozoom;

import android.view.animation.Interpolator;

/**
 * Ease-out: fast at first, slowing to the end (1 + (t - 1)^5).
 */
class ZoomInterpolator implements Interpolator {

	@Override
	public float getInterpolation(float t) {
		float f = t - 1.0f;
		return 1.0f + f * f * f * f * f;
	}
}
