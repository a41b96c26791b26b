/*
 * At the end of the animation, hides the fragment's selected node. The null check covers the case
 * where no node is selected when the animation finishes.
 */
package com.pribelor.magics.activity;

import android.view.View;
import android.view.animation.Animation;

import com.dratatec.basic.anim.AnimationEndListener;

class HideOnAnimationEndListener extends AnimationEndListener {

	final MyFriendsFragment host;
	
	HideOnAnimationEndListener(MyFriendsFragment host) {
		this.host = host;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		if (host.selectedNode != null) {
			host.selectedNode.setVisibility(View.GONE);
		}
	}
	
}
