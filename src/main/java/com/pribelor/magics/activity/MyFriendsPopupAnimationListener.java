/*
 * When a popup animation ends, hides the activity's selected node if one is set; a null node is
 * ignored.
 */
package com.pribelor.magics.activity;

import android.view.View;
import android.view.animation.Animation;

import com.dratatec.basic.anim.AnimationEndListener;

/**
 * 隐藏好友事件弹出菜单
 */
class MyFriendsPopupAnimationListener extends AnimationEndListener {

	final MyFriendsActivity activity;

	MyFriendsPopupAnimationListener(MyFriendsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (activity.selectedNode != null) {
			activity.selectedNode.setVisibility(View.GONE);
		}
	}
}
