package com.pribelor.magics.view.pulltozoom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scrolling content of a PullToZoomScrollViewEx; reports its scrolling to the view's listener.
 */
class HeaderScrollView extends ScrollView {

	/**
	 * Scroll position changes of the content.
	 */
	interface OnScrollViewChangedListener {
		void onScrollChanged(int left, int top, int oldLeft, int oldTop);
	}

	final PullToZoomScrollViewEx owner;

	private OnScrollViewChangedListener scrollListener;

	HeaderScrollView(PullToZoomScrollViewEx owner, Context context, AttributeSet attrs) {
		super(context, attrs);
		this.owner = owner;
	}

	void setOnScrollViewChangedListener(OnScrollViewChangedListener listener) {
		this.scrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			scrollListener.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
