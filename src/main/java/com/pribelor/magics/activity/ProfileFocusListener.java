/*
 * Shows the clear button only for the field the event names, and only when that field has text.
 * hasFocus is ignored, so the same work runs on gaining and on losing focus.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.pribelor.magics.R;

class ProfileFocusListener implements View.OnFocusChangeListener {
    final ProfileEditorActivity activity;

    ProfileFocusListener(ProfileEditorActivity profileEditorActivity) {
        this.activity = profileEditorActivity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // For username, the password clear button is always faded out. The username clear button
        // fades in only when username text is present.
        if (view.getId() == R.id.username) {
            this.activity.fadeOutView(this.activity.clearPasswordButton);
            if (this.activity.usernameEdit.getText().length() > 0) {
                this.activity.fadeInView(this.activity.clearUsernameButton);
                return;
            }
            return;
        }
        // Any other view id is handled as the password field.
        this.activity.fadeOutView(this.activity.clearUsernameButton);
        if (this.activity.passwordEdit.getText().length() > 0) {
            this.activity.fadeInView(this.activity.clearPasswordButton);
        }
    }
}
