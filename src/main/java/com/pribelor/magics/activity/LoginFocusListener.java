/*
 * Keeps only the clear button of the focused login field visible. The other field's button fades
 * out, and the reporting field's button fades in only if it already holds text. It branches only
 * on which view reported, not on hasFocus, and any view other than username counts as the password
 * field.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.pribelor.magics.R;

class LoginFocusListener implements View.OnFocusChangeListener {
	final LoginActivity activity;

	LoginFocusListener(LoginActivity loginactivity) {
		activity = loginactivity;
	}

	@Override
	public void onFocusChange(final View v, final boolean hasFocus) {
		if (v.getId() == R.id.username) {
			activity.fadeOutView(activity.clearPasswordView);
			if (activity.usernameEditText.getText().length() > 0)
				activity.fadeInView(activity.clearUsernameView);
		} else {
			activity.fadeOutView(activity.clearUsernameView);
			if (activity.passwordEditText.getText().length() > 0)
				activity.fadeInView(activity.clearPasswordView);
		}
	}
}
