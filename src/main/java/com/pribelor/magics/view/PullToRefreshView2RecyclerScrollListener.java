/*
 * Starts load-more on a RecyclerView inside PullToRefreshView2 when scrolling stops at the last
 * item. It needs state 3, load-more enabled, no load running and a load-more listener. It passes
 * every state change on to the view's scroll listener.
 */
package com.pribelor.magics.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

class PullToRefreshView2RecyclerScrollListener extends RecyclerView.OnScrollListener {

	final PullToRefreshView2 view;
	
	PullToRefreshView2RecyclerScrollListener (PullToRefreshView2 view) {
		this.view = view;
	}
	
	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		if (this.view.state == 3 && this.view.loadMoreEnabled && !this.view.loadingMore && this.view.onLoadMoreListener != null) {
			if (newState == RecyclerView.SCROLL_STATE_IDLE) {
				LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
				int count = recyclerView.getAdapter().getItemCount();
				if (layoutManager.findLastVisibleItemPosition() == count - 1) {
					// loadingMore is raised before the call so further idle events skip loading.
					this.view.loadingMore = true;
					this.view.loadMore();
				}
			}
		}
		if (this.view.onScrollListener != null) {
			// The RecyclerView is replaced by null when forwarding.
			this.view.onScrollListener.onScrollStateChanged(null, newState);
		}
	}

}
