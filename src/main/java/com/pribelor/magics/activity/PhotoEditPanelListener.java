package com.pribelor.magics.activity;

import com.pribelor.magics.view.ExpandListener;

class PhotoEditPanelListener implements ExpandListener {
    final PhotoEditActivity activity;

    PhotoEditPanelListener(PhotoEditActivity photoEditActivity) {
        this.activity = photoEditActivity;
    }

    @Override // com.pribelor.magics.view.ExpandListener
    public void onExpand() {
        if (this.activity.topBar.getVisibility() != 8) {
            this.activity.topBar.setVisibility(8);
            this.activity.undoButton.setVisibility(8);
            this.activity.bottomMenu.hide();
            this.activity.titleBar.setVisibility(8);
            this.activity.graffitiView.setVisibility(8);
            this.activity.toolBar.setVisibility(8);
            this.activity.graffitiView.setVisibility(8);
            this.activity.filterList.setVisibility(8);
            this.activity.backButton.setVisibility(8);
            this.activity.sendButton.setVisibility(8);
            this.activity.filterSeekBar.setVisibility(8);
            this.activity.audioLayout.setVisibility(8);
            if (this.activity.editMode == PhotoEditMode.filter) {
                if (this.activity.filterList.getVisibility() == 0) {
                    this.activity.filterList.setVisibility(8);
                }
                if (this.activity.filterAdjustable && this.activity.filterSeekBar.getVisibility() == 0) {
                    this.activity.filterSeekBar.setVisibility(8);
                }
            }
        }
    }

    @Override // com.pribelor.magics.view.ExpandListener
    public void onCollapse() {
        if (this.activity.topBar.getVisibility() != 0) {
            this.activity.topBar.setVisibility(0);
            this.activity.bottomMenu.show();
            this.activity.undoButton.setVisibility(0);
            this.activity.titleBar.setVisibility(0);
            this.activity.toolBar.setVisibility(0);
            this.activity.filterList.setVisibility(0);
            this.activity.backButton.setVisibility(0);
            this.activity.sendButton.setVisibility(0);
            this.activity.filterSeekBar.setVisibility(0);
            this.activity.audioLayout.setVisibility(0);
            if (this.activity.editMode == PhotoEditMode.filter) {
                if (this.activity.filterList.getVisibility() != 0) {
                    this.activity.filterList.setVisibility(0);
                }
                if (this.activity.filterAdjustable && this.activity.filterSeekBar.getVisibility() != 0) {
                    this.activity.filterSeekBar.setVisibility(0);
                }
            }
        }
    }
}
