/*
 * When the closing animation ends, hides the selected-friends panel and empties the selection
 * along with its views.
 */
package com.pribelor.magics.activity;

import android.view.View;
import android.view.animation.Animation;

import com.dratatec.basic.anim.AnimationEndListener;

class ReleaseAnimationEndListener extends AnimationEndListener {
    final ReleaseActivity activity;

    ReleaseAnimationEndListener(ReleaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // INVISIBLE keeps the panel's layout space.
        activity.selectedPanel.setVisibility(View.INVISIBLE);
        // The selection list and its views are cleared together, so the layout stays in step with
        // selectedFriends. Nothing is done when the selection is already empty.
        if (activity.selectedFriends.size() > 0) {
            activity.selectedFriends.clear();
            activity.selectedFriendsLayout.removeAllViews();
        }
    }
}
