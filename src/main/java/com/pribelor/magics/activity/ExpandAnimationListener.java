package com.pribelor.magics.activity;

import android.view.View;
import android.view.animation.Animation;

import com.dratatec.basic.anim.AnimationEndListener;

/**
 * When the selected-friends bar has faded out on entering circle mode, it is hidden and the hand
 * picked selection is cleared.
 */
class ExpandAnimationListener extends AnimationEndListener {
	final VideoReleaseActivity activity;

	ExpandAnimationListener(VideoReleaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.selectedNode.setVisibility(View.INVISIBLE);
		if (activity.selectedFriends.size() > 0) {
			activity.selectedFriends.clear();
			activity.selectedFriendsList.removeAllViews();
		}
	}
}
