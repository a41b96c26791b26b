/*
 * Keeps the clear buttons and the login button in step with the two text fields. Only
 * onTextChanged does any work.
 */
package com.pribelor.magics.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class ProfileEditorTextWatcher implements TextWatcher {
    final ProfileEditorActivity activity;

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    ProfileEditorTextWatcher(ProfileEditorActivity profileEditorActivity) {
        this.activity = profileEditorActivity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        View view;
        // Empty changed text fades out both clear buttons, whichever field it came from.
        if (s.length() <= 0) {
            this.activity.fadeOutView(this.activity.clearUsernameButton);
            this.activity.fadeOutView(this.activity.clearPasswordButton);
        } else {
            // Non-empty text shows the clear button of the username field if that field has focus,
            // and otherwise the password clear button.
            ProfileEditorActivity profileEditorActivity = this.activity;
            if (this.activity.usernameEdit.hasFocus()) {
                view = this.activity.clearUsernameButton;
            } else {
                view = this.activity.clearPasswordButton;
            }
            profileEditorActivity.fadeInView(view);
        }
        // Both fields are re-read on each change. Login is enabled only with at least 1 username
        // character and 3 password characters. For example, "a"/"ab" stays disabled and "a"/"abc"
        // enables it.
        if (this.activity.usernameEdit.getText().length() < 1 || this.activity.passwordEdit.getText().length() < 3) {
            this.activity.setLoginEnabled(false);
        } else {
            this.activity.setLoginEnabled(true);
        }
    }
}
