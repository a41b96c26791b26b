package com.pribelor.magics.activity;

import android.view.View;

class FocusGravityListener implements View.OnFocusChangeListener {
    final ReleaseActivity activity;

    FocusGravityListener(ReleaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // 16 is Gravity.CENTER_VERTICAL, so text sits at the start while editing.
            this.activity.searchEditText.setGravity(16);
        } else {
            // 17 is Gravity.CENTER, so the unfocused hint is centred.
            this.activity.searchEditText.setGravity(17);
        }
    }
}
