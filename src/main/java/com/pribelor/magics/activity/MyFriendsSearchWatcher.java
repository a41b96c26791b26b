/*
 * Drives the friend search as the keyword is typed.
 */
package com.pribelor.magics.activity;

import android.text.Editable;
import android.text.TextWatcher;

class MyFriendsSearchWatcher implements TextWatcher {

	final MyFriendsActivity activity;

	MyFriendsSearchWatcher(MyFriendsActivity activity) {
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
		// Empty text re-enables pull refresh and hides the clear button; any text disables refresh
		// and shows the button.
		if (s.length() <= 0) {
			activity.pullToRefreshView.enableRefresh();
			activity.hideClearButton();
		} else {
			activity.pullToRefreshView.disableRefresh();
			activity.showClearButton();
		}
		activity.friendAdapter.setKeyword(s.toString());

		// Removing pending message 11 before posting a new one 300 ms later means quick typing
		// triggers it once, after the last change.
		activity.securityHandler.removeMessages(11);
		activity.securityHandler.sendMessageDelayed(
				activity.securityHandler.obtainMessage(11), 300L);
	}
}
