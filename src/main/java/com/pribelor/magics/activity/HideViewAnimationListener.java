/*
 * End callback for the fade-out started by hideClearButton: when the animation finishes it sets
 * the clear-search button to GONE, so the button leaves the layout instead of only turning
 * transparent.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.dratatec.basic.anim.DelayedAnimation;

class HideViewAnimationListener extends DelayedAnimation {
    final MyFriendsFragment fragment;

    HideViewAnimationListener(MyFriendsFragment fragment, long duration) {
        super(duration);
        this.fragment = fragment;
    }

    @Override
    public void onEnd() {
        fragment.clearSearchView.setVisibility(View.GONE);
    }
}
