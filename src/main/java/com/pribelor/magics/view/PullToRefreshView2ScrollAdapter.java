/*
 * Adapts CustomListView scroll events for PullToRefreshView2. It starts load-more when scrolling
 * settles on the last item, under the same conditions as the other listeners: state 3, enabled,
 * not loading, and a listener present.
 */
package com.pribelor.magics.view;

import com.pribelor.magics.view.holder.CustomListView;
import com.pribelor.magics.view.holder.OnListScrollListener;

class PullToRefreshView2ScrollAdapter implements OnListScrollListener {

	final PullToRefreshView2 view;
	
	PullToRefreshView2ScrollAdapter(PullToRefreshView2 view) {
		this.view = view;
	}
	
	@Override
	public void onScrollStateChanged(CustomListView view, int scrollState) {
		if (this.view.state == 3 && this.view.loadMoreEnabled && !this.view.loadingMore && this.view.onLoadMoreListener != null) {
			// Zero is the only scroll state that can start a load here.
			if (scrollState == 0) {
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					this.view.loadingMore = true;
					this.view.loadMore();
				}
			}
		}
		if (this.view.onScrollListener != null) {
			// Both forwarding calls pass null for the list view, so the receiver cannot use its
			// view argument.
			this.view.onScrollListener.onScrollStateChanged(null, scrollState);
		}
	}

	@Override
	public void onScroll(CustomListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (this.view.onScrollListener != null) {
			this.view.onScrollListener.onScroll(null, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

}
