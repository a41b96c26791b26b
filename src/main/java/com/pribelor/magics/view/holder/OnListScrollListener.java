package com.pribelor.magics.view.holder;

/**
 * Scroll callbacks of a CustomListView, with the list itself as the source.
 */
public interface OnListScrollListener {

	void onScrollStateChanged(CustomListView view, int scrollState);

	void onScroll(CustomListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

}
