/*
 * Delayed task for ArSceneEditActivity that hides its pageText view when onDelayEnd runs, after
 * the delay given to the constructor.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.dratatec.basic.anim.DelayedAnimation;

class HideArSceneViewTask extends DelayedAnimation {
	final ArSceneEditActivity activity;
	
	HideArSceneViewTask(ArSceneEditActivity activity, long delayMillis) {
		super(delayMillis);
		this.activity = activity;
	}

	@Override
	public void onDelayEnd() {
		activity.pageText.setVisibility(View.GONE);
	}
}
