package com.pribelor.magics.activity;

import com.pribelor.magics.view.ExpandListener;

import android.view.View;
class PhotoEditPanelListener implements ExpandListener {
    final PhotoEditActivity activity;

    PhotoEditPanelListener(PhotoEditActivity photoEditActivity) {
        this.activity = photoEditActivity;
    }

    /**
     * A stroke or the soft keyboard hides the back button, the undo button and the bottom menu;
     * onCollapse shows them again.
     */
    @Override
    public void onExpand() {
        if (this.activity.backBtn.getVisibility() != View.GONE) {
            this.activity.backBtn.setVisibility(View.GONE);
            this.activity.revocationBtn.setVisibility(View.GONE);
            this.activity.panelContent.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCollapse() {
        if (this.activity.backBtn.getVisibility() != View.VISIBLE) {
            this.activity.backBtn.setVisibility(View.VISIBLE);
            this.activity.panelContent.setVisibility(View.VISIBLE);
            this.activity.revocationBtn.setVisibility(View.VISIBLE);
        }
    }
}
