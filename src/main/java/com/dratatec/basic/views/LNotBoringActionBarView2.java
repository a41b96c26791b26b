package com.dratatec.basic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

/**
 * Layout of a header (the target view, its first child that is no list) over a list. While the
 * list scrolls the header moves up with it until only headerHeight pixels of it are left, and the
 * fraction of the header still showing (1 to 0) goes to the state listener. Touches are shown to
 * the intercept listener before the children get them.
 */
public class LNotBoringActionBarView2 extends RelativeLayout {
	View targetView;
	int maxOffset;
	boolean offsetEnabled = true;
	FractionListener fractionListener;
	private AbsListView listView;
	private int headerHeight;
	private TouchEventListener interceptListener;

	public LNotBoringActionBarView2(Context context) {
		super(context);
	}

	public LNotBoringActionBarView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LNotBoringActionBarView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Finds the list and the header, makes the list move the header, and lets the state listener
	 * set up the list (onReset) after the current main-thread pass.
	 */
	public void init() {
		targetView = null;
		listView = null;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof AbsListView && listView == null) {
				listView = (AbsListView) child;
			} else if (targetView == null) {
				targetView = child;
			}
		}
		if (listView != null) {
			listView.setOnScrollListener(new ListViewScrollListener(this));
		}
		post(() -> {
			if (fractionListener != null) {
				fractionListener.onReset();
			}
		});
		requestLayout();
	}

	public void refreshLayout() {
		init();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (targetView != null) {
			maxOffset = Math.max(0, targetView.getHeight() - headerHeight);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (interceptListener != null) {
			interceptListener.onTouchEvent(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}

	/** How far the list's first row has scrolled out at the top, in pixels. */
	public int getListScrollY(AbsListView view) {
		View first = view.getChildAt(0);
		return first == null ? 0 : -first.getTop();
	}

	/** Height in pixels of the part of the header that stays showing. */
	public void setHeaderHeight(int headerHeight) {
		this.headerHeight = headerHeight;
		requestLayout();
	}

	/** Moves the header by offset pixels (0 or less). */
	public void setOffset(int offset) {
		if (targetView != null) {
			targetView.setTranslationY(offset);
		}
	}

	public void setOnStateListener(FractionListener fractionListener) {
		this.fractionListener = fractionListener;
	}

	public void setOnInterceptTouchEventListener(TouchEventListener interceptListener) {
		this.interceptListener = interceptListener;
	}
}
