package com.pribelor.magics.activity;

import com.dratatec.basic.anim.DelayedAnimation;

class PhotoEditHideTask extends DelayedAnimation {
    final PhotoEditActivity activity;

    PhotoEditHideTask(PhotoEditActivity photoEditActivity, long j) {
        super(j);
        this.activity = photoEditActivity;
    }

    @Override // com.dratatec.basic.anim.DelayedAnimation
    public void onEnd() {
        this.activity.graffitiCtrl.setVisibility(8);
    }
}
