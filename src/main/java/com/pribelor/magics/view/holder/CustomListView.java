/*
 * Wraps a ListView so that its scroll events reach an OnListScrollListener with the CustomListView
 * itself as the source. Each constructor registers the list as its own platform scroll listener,
 * and both callbacks forward only once a listener has been set.
 */
package com.pribelor.magics.view.holder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that reports its scrolling to an OnListScrollListener.
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	private OnListScrollListener listScrollListener;

	public CustomListView(Context context) {
		super(context);
		// Goes through super so the list is its own scroll listener from the start, whichever
		// constructor runs.
		super.setOnScrollListener(this);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(this);
	}

	public void setOnListScrollListener(OnListScrollListener listener) {
		this.listScrollListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (listScrollListener != null) {
			listScrollListener.onScrollStateChanged(this, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (listScrollListener != null) {
			listScrollListener.onScroll(this, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
