package com.pribelor.magics.activity;

import com.dratatec.basic.dialog.DialogCallback;

/**
 * The friend request dialog of HomeActivity: "view" opens the new friends list; either answer
 * lets the next request show a dialog again.
 */
class ViewFriendRequestListener extends DialogCallback {
	final HomeActivity homeActivity;

	ViewFriendRequestListener(HomeActivity homeActivity) {
		this.homeActivity = homeActivity;
	}

	@Override
	public void onConfirm() {
		homeActivity.friendRequestShowing = false;
		homeActivity.openActivity(MyFriendApplyActivity.class);
	}

	@Override
	public void onCancel() {
		homeActivity.friendRequestShowing = false;
	}
}
