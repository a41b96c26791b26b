/*
 * Handles one offset value as a colour and gives the same int to the graffiti paint and to the
 * graffiti button, so the two always match.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.view.OffsetListener;

class PhotoEditColorListener implements OffsetListener {
    final PhotoEditActivity activity;

    PhotoEditColorListener(PhotoEditActivity photoEditActivity) {
        this.activity = photoEditActivity;
    }

    @Override
    public void onOffsetChanged(int i) {
        this.activity.graffitiView.setPaintColor(i);
        this.activity.graffitiButtonView.setColor(i);
    }
}
