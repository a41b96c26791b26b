/*
 * Passes each index change, unchanged, to setVisibility on the graffiti button view.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.utils.IndexListener;

class PhotoEditSeekListener implements IndexListener {
    final PhotoEditActivity activity;

    PhotoEditSeekListener(PhotoEditActivity photoEditActivity) {
        this.activity = photoEditActivity;
    }

    @Override
    public void onIndexChanged(int i) {
        this.activity.graffitiButtonView.setVisibility(i);
    }
}
