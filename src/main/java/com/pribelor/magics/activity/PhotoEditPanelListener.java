package com.pribelor.magics.activity;

import com.pribelor.magics.view.ExpandListener;

class PhotoEditPanelListener implements ExpandListener {
    final PhotoEditActivity activity;

    PhotoEditPanelListener(PhotoEditActivity photoEditActivity) {
        this.activity = photoEditActivity;
    }

    /**
     * A stroke or the soft keyboard hides the back button, the undo button and the bottom menu;
     * onCollapse shows them again.
     */
    @Override // com.pribelor.magics.view.ExpandListener
    public void onExpand() {
        if (this.activity.backBtn.getVisibility() != 8) {
            this.activity.backBtn.setVisibility(8);
            this.activity.revocationBtn.setVisibility(8);
            this.activity.panelContent.setVisibility(8);
        }
    }

    @Override // com.pribelor.magics.view.ExpandListener
    public void onCollapse() {
        if (this.activity.backBtn.getVisibility() != 0) {
            this.activity.backBtn.setVisibility(0);
            this.activity.panelContent.setVisibility(0);
            this.activity.revocationBtn.setVisibility(0);
        }
    }
}
