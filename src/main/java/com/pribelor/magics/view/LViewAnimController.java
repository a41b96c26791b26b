package com.pribelor.magics.view;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Shows and hides one view with a fade of the set duration.
 */
public class LViewAnimController {

	private final View view;

	private long durationMillis = 300;

	public LViewAnimController(View view) {
		this.view = view;
	}

	public void setDurationMillis(long durationMillis) {
		this.durationMillis = durationMillis;
	}

	public void setVisibility(int visibility) {
		if (view.getVisibility() == visibility) {
			return;
		}
		boolean show = visibility == View.VISIBLE;
		AlphaAnimation animation = new AlphaAnimation(show ? 0f : 1f, show ? 1f : 0f);
		animation.setDuration(durationMillis);
		view.setVisibility(visibility);
		view.startAnimation(animation);
	}
}
