package com.pribelor.magics.activity;

import android.view.Gravity;
import android.view.View;

/**
 * The search text sits at the start while it is edited and is centred otherwise.
 */
class SearchFocusListener implements View.OnFocusChangeListener {
	final VideoReleaseActivity activity;

	SearchFocusListener(VideoReleaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		activity.searchEditText.setGravity(hasFocus ? Gravity.CENTER_VERTICAL : Gravity.CENTER);
	}
}
