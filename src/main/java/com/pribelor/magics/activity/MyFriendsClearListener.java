package com.pribelor.magics.activity;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.dao.FriendDao;
import com.pribelor.magics.view.OnLoadMoreListener;

/**
 * On a load-more event, disables the search box and schedules a friend update with a null load
 * time, unlike the cached time passed after an accept.
 */
class MyFriendsClearListener implements OnLoadMoreListener {

	final MyFriendsActivity activity;

	MyFriendsClearListener(MyFriendsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadMore() {
		if (activity.keywordEdit != null) {
			activity.keywordEdit.setEnabled(false);
		}
		FriendDao.scheduleFriendUpdateTask(PribeLorApplication.getInstance(), null);
	}

}
