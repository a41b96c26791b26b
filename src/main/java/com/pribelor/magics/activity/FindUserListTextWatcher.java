/*
 * Text watcher that copies the search field into activity.keyword on each change. Typed text hides
 * the hint and shows the clear button; an empty field shows the hint and hides the button.
 */
package com.pribelor.magics.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class FindUserListTextWatcher implements TextWatcher {
	final FindUserListActivity activity;
	
	FindUserListTextWatcher(FindUserListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		activity. keyword = s.toString();
		if (s.length() > 0) {
			// loading becomes true once text is present and is not reset to false in this watcher.
			if (!activity.loading) {
				activity.loading = true;
			}
			activity. hintView.setVisibility(View.GONE);
			activity.showClearButton();
		} else {
			activity. hintView.setVisibility(View.VISIBLE);
			activity.hideClearButton();
		}
	}
}
