/*
 * On the load-more callback, starts async task 1, which fetches the live code in LiveCacheWorker,
 * and requests the first page of the join list.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.view.OnLoadMoreListener;

/**
 * 下拉刷新监听器
 */
class LiveRefreshListener implements OnLoadMoreListener {
	
	final MyLiveActivity host;
	
	LiveRefreshListener(MyLiveActivity host) {
		this.host = host;
	}
	
    @Override
    public void onLoadMore() {
		host.startAsyncTask(1);
    	host.requestJoinList(host.taskManager.firstPage());
    }
}
