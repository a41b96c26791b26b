/*
 * Watches the login text fields to drive the clear buttons and the login button. Empty text hides
 * both clear buttons; otherwise the button of whichever field has focus fades in.
 */
package com.pribelor.magics.activity;

import android.text.Editable;
import android.text.TextWatcher;

class LoginInputWatcher implements TextWatcher {
	final LoginActivity activity;

	LoginInputWatcher(LoginActivity loginactivity) {
		activity = loginactivity;
	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start,
			final int count, final int after) {
	}

	@Override
	public void onTextChanged(final CharSequence s, final int start,
			final int before, final int count) {
		if (s.length() <= 0) {
			activity.fadeOutView(activity.clearUsernameView);
			activity.fadeOutView(activity.clearPasswordView);
		} else {
			activity.fadeInView(activity.usernameEditText.hasFocus() ? activity.clearUsernameView
					: activity.clearPasswordView);
		}
		// Login is enabled only when the username has at least 4 characters and the password at
		// least 3; for example, "abcd" with "12" stays disabled.
		if (activity.usernameEditText.getText().length() >= 4
				&& activity.passwordEditText.getText().length() >= 3)
			activity.setLoginButtonEnabled(true);
		else
			activity.setLoginButtonEnabled(false);
	}

	@Override
	public void afterTextChanged(final Editable s) {
	}
}
