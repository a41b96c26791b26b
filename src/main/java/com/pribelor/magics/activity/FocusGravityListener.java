/*
 * Switches the text alignment of ReleaseActivity's search field with its focus: start-aligned
 * while the user types, centred otherwise.
 */
package com.pribelor.magics.activity;

import android.view.Gravity;
import android.view.View;

class FocusGravityListener implements View.OnFocusChangeListener {
    final ReleaseActivity activity;

    FocusGravityListener(ReleaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only the search field changes, whichever view v reports the focus change.
        if (hasFocus) {
            // Text sits at the start while editing.
            this.activity.searchEditText.setGravity(Gravity.CENTER_VERTICAL);
        } else {
            // The unfocused hint is centred.
            this.activity.searchEditText.setGravity(Gravity.CENTER);
        }
    }
}
