/*
 * Pull-to-refresh handler for the friends list: it disables the keyword box and schedules a friend
 * sync, and the fragment enables the box again when a friends_update_action broadcast arrives.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.dao.FriendDao;
import com.pribelor.magics.view.OnLoadMoreListener;

class FriendsRefreshListener implements OnLoadMoreListener {
    final MyFriendsFragment fragment;

    FriendsRefreshListener(MyFriendsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadMore() {
        fragment.keywordInput.setEnabled(false);
        // 从好友服务重新同步好友
        FriendDao.scheduleFriendUpdateTask(fragment.context, null);

    }
}
