package com.pribelor.magics.activity;

import com.pribelor.magics.entity.FriendApplyBean;
import com.pribelor.magics.helper.FriendRequestHelper;

import java.util.List;

/**
 * Shows HomeActivity's friend request dialog for the newest request the user has not seen yet.
 */
class FriendHelperCallback implements FriendRequestHelper.Callback {
	final HomeActivity homeActivity;

	FriendHelperCallback(HomeActivity homeActivity) {
		this.homeActivity = homeActivity;
	}

	@Override
	public void onFriendRequests(List<FriendApplyBean> unreadRequests) {
		if (!unreadRequests.isEmpty() && !homeActivity.friendRequestShowing) {
			homeActivity.showFriendRequestDialog(unreadRequests.get(0).getFromName());
		}
	}
}
