/*
 * Progress listener for filter switching in the photo editor. Each onProgress index is shown as a
 * fading filter name, and onFinish hides the switch-filter tip if it is still visible.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.R;
import com.pribelor.magics.utils.ProgressListener;

import android.view.View;
class PhotoEditFilterListener implements ProgressListener {
    final PhotoEditActivity activity;


    PhotoEditFilterListener(PhotoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(int index) {
        // Posting through runOnUiThread lets this listener be called from any thread while the
        // label is changed only on the UI thread.
        this.activity.runOnUiThread(new FilterTipRunnable(this, index));
    }

    @Override
    public void onFinish() {
        if (this.activity.switchFilterTipView != null && this.activity.switchFilterTipView.getVisibility() != View.GONE) {
            this.activity.getView(R.id.switchFilterTipView).setVisibility(View.GONE);
        }

    }
}
