package com.pribelor.magics.activity;

import com.pribelor.magics.view.SelectListener;
import com.dratatec.basic.anim.DelayedAnimation;
import com.dratatec.basic.views.anim.ViewAnimator;

class PhotoEditToolbarListener implements SelectListener {
    final PhotoEditActivity activity;

    PhotoEditToolbarListener(PhotoEditActivity photoEditActivity) {
        this.activity = photoEditActivity;
    }

    @Override // com.pribelor.magics.view.SelectListener
    public void onSelect(int i) {
        if (i <= 0) {
            if (this.activity.revocationBtn.getVisibility() == 0) {
                this.activity.revocationBtn.setVisibility(8);
            }
        } else if (this.activity.revocationBtn.getVisibility() != 0) {
            this.activity.revocationBtn.setVisibility(0);
            ViewAnimator.alpha(this.activity.revocationBtn, 0.0f, 1.0f, new DelayedAnimation(180L));
        }
    }
}
