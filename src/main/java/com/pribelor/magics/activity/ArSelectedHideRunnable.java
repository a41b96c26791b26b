/*
 * Sets ArSelectedActivity's select panel to GONE when run, which also frees its layout space.
 */
package com.pribelor.magics.activity;

import android.view.View;

class ArSelectedHideRunnable implements Runnable {
    final ArSelectedActivity activity;

    ArSelectedHideRunnable(ArSelectedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.selectPanel.setVisibility(View.GONE);
    }
}
