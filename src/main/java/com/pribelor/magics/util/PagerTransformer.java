/*
 * Scales and fades each ViewPager page by its offset from the middle, so neighbouring pages look
 * smaller and dimmer. Pages more than one page away are hidden.
 */
package com.pribelor.magics.util;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages shrink and fade a little as they scroll out of the middle.
 */
public class PagerTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.85f;
	private static final float MIN_ALPHA = 0.5f;

	@Override
	public void transformPage(View view, float position) {
		if (position < -1 || position > 1) {
			view.setAlpha(0f);
		} else {
			float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
			float margin = view.getHeight() * (1 - scale) / 2;
			float horizontal = view.getWidth() * (1 - scale) / 2;
			view.setTranslationX(position < 0 ? horizontal - margin / 2 : -horizontal + margin / 2);
			view.setScaleX(scale);
			view.setScaleY(scale);
			// Alpha maps scale 0.85..1 linearly onto 0.5..1. For example, position 0.1 gives scale
			// 0.9 and alpha 0.5 + 0.05 / 0.15 × 0.5 ≈ 0.67.
			view.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
		}
	}
}
