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
	public void afterTextChanged(Editable arg0) {
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		activity. keyword = arg0.toString();
		if (arg0.length() > 0) {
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
