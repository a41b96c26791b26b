/*
 * A delayed task for the group chat screen. When the delay given at construction ends, it hides
 * the photo image, the image node and the progress view, and it clears the photo's bitmap.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.dratatec.basic.anim.DelayedAnimation;

//view clean task
class ClearAvatarTask extends DelayedAnimation {
    final GroupChatListActivity chatActivity;

    ClearAvatarTask(GroupChatListActivity p, long time) {
        super(time);
        chatActivity = p;
    }

    @Override
    public void onDelayEnd() {
        chatActivity.photoImage.setVisibility(View.GONE);
        chatActivity.photoImage.setImageBitmap(null);
        chatActivity.imageNode.setVisibility(View.GONE);
        chatActivity.progressView.setVisibility(View.GONE);
    }
}
