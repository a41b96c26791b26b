/*
 * Sub-interface of OnLoadMoreListener that redeclares the same onLoadMore method.
 */
package com.pribelor.magics.view;

public interface OnLoadMoreCallback extends OnLoadMoreListener {
	
	void onLoadMore();
	
}
