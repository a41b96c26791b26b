/*
 * Delayed task that hides the view passed to its constructor when onDelayEnd runs; the activity
 * reference is kept, but only the given view changes.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.dratatec.basic.anim.DelayedAnimation;

class HideDetailsViewTask extends DelayedAnimation {
	final OfficialActivitiesDetailsActivity activity;
	final View view;
	
	HideDetailsViewTask(OfficialActivitiesDetailsActivity activity, long delayMillis, View view) {
		super(delayMillis);
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void onDelayEnd() {
		view.setVisibility(View.GONE);
	}
}
