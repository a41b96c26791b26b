/*
 * On the refresh callback, asks the live activity to request the join list for the task manager's
 * next page.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.view.OnRefreshListener;

class LiveLoadMoreListener implements OnRefreshListener {

	final MyLiveActivity host;
	
	LiveLoadMoreListener(MyLiveActivity host) {
		this.host = host;
	}
	
	@Override
	public void onRefresh() {
    	host.requestJoinList(host.taskManager.nextPage());
	}
	
}
