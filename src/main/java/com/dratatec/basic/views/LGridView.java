/*
 * Installs its own scroll listener on the base GridView. That listener records whether the scroll
 * state is anything but idle and forwards both callbacks to the listener passed to
 * setOnScrollListener. setOnScrollListener only stores that listener instead of replacing the
 * internal one. isScrolling reports the recorded flag.
 */
package com.dratatec.basic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * GridView that knows whether it is scrolling; adapters skip work while it does.
 */
public class LGridView extends GridView {
	private boolean scrolling;
	private OnScrollListener scrollListener;

	public LGridView(Context context) {
		super(context);
		init();
	}

	public LGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Calls super directly so the override below does not just store the internal listener.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				scrolling = scrollState != SCROLL_STATE_IDLE;
				if (scrollListener != null) {
					scrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (scrollListener != null) {
					scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The base view keeps the listener installed in init; this one only receives forwarded
		// calls.
		scrollListener = l;
	}

	public boolean isScrolling() {
		return scrolling;
	}
}
