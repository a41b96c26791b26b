/*
 * Forwards AbsListView scroll events to PullToRefreshView2's scroll listener. It starts load-more
 * when scrolling goes idle with the last item visible, state 3, load-more enabled, no load running
 * and a listener set.
 */
package com.pribelor.magics.view;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

class PullToRefreshView2ScrollListener implements OnScrollListener {

	final PullToRefreshView2 view;
	
	PullToRefreshView2ScrollListener (PullToRefreshView2 view) {
		this.view = view;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (this.view.onScrollListener != null) {
			this.view.onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (this.view.state == 3 && this.view.loadMoreEnabled && !this.view.loadingMore && this.view.onLoadMoreListener != null) {
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					// loadingMore is set before loadMore so later idle events cannot start a
					// duplicate load.
					this.view.loadingMore = true;
					this.view.loadMore();
				}
			}
		}
		if (this.view.onScrollListener != null) {
			this.view.onScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

}
