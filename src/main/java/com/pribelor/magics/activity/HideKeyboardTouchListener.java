/*
 * Touch hook for ReleaseActivity that closes the soft keyboard when a touch lands while the
 * keyboard is up.
 */
package com.pribelor.magics.activity;

import android.view.MotionEvent;

import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.views.TouchEventListener;

class HideKeyboardTouchListener implements TouchEventListener {
    final ReleaseActivity activity;

    HideKeyboardTouchListener(ReleaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        // The keyboard closes once, at first contact, and only when it is shown.
        if (event.getAction() == MotionEvent.ACTION_DOWN && AppUtils.isKeyboardShown(this.activity)) {
            // The search field's window token is used, so the field must be attached to a window.
            AppUtils.hideKeyboardForBinder(this.activity, this.activity.searchEditText.getWindowToken());
        }
    }
}
