package com.pribelor.magics.activity;

import android.view.View;

import com.pribelor.magics.R;

class ProfileFocusListener implements View.OnFocusChangeListener {
    final ProfileEditorActivity activity;

    ProfileFocusListener(ProfileEditorActivity profileEditorActivity) {
        this.activity = profileEditorActivity;
    }

    @Override // android.view.View.OnFocusChangeListener
    public void onFocusChange(View view, boolean z) {
        if (view.getId() == R.id.username) {
            this.activity.hideClearView(this.activity.passwordClearView);
            if (this.activity.usernameEdit.getText().length() > 0) {
                this.activity.showClearView(this.activity.usernameClearView);
                return;
            }
            return;
        }
        this.activity.hideClearView(this.activity.usernameClearView);
        if (this.activity.passwordEdit.getText().length() > 0) {
            this.activity.showClearView(this.activity.passwordClearView);
        }
    }
}
