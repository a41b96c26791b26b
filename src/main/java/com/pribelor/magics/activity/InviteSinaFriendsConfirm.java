/*
 * Refresh listener that asks the activity to load its friend list at the current pageIndex, which
 * SinaFriendsListener advances after each page it delivers.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.view.OnRefreshListener;

class InviteSinaFriendsConfirm implements OnRefreshListener{

	final InviteSinaFriendsActivity activity;
	
	InviteSinaFriendsConfirm(InviteSinaFriendsActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onRefresh() {
		activity.loadFriendList(activity.pageIndex);
	}

}
