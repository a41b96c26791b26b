/*
 * Focus listener for the two password fields that chooses a branch only by view id. For
 * oldPassword it fades out clearNewButton and fades in clearOldButton if the old field has text.
 * Any other view gets the mirror handling for the new field.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.pribelor.magics.R;

class EditPasswordFocusListener implements View.OnFocusChangeListener {
	final EditPasswordActivity activity;

	EditPasswordFocusListener(EditPasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == R.id.oldPassword) {
			activity.hideWithFade(activity.clearNewButton);
			if (activity.oldPasswordEdit.getText().length() > 0)
				activity.showWithFade(activity.clearOldButton);
		} else {
			activity.hideWithFade(activity.clearOldButton);
			if (activity.newPasswordEdit.getText().length() > 0) {
				activity.showWithFade(activity.clearNewButton);
			}
		}
	}
}
