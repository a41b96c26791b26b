package com.pribelor.magics.anim;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Fades a view from its current alpha to the given one and keeps it there.
 */
public class ViewFadeAnimation extends AlphaAnimation {

	public ViewFadeAnimation(View view, float toAlpha, int duration) {
		super(view.getAlpha(), toAlpha);
		setDuration(duration);
		setFillAfter(true);
	}
}
