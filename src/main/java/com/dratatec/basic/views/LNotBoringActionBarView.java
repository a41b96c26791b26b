package com.dratatec.basic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Layout of a header (the target view, its first child that is no LScrollView) over an LScrollView.
 * While the content scrolls the header moves up with it until only headerHeight pixels of it are
 * left, and the fraction of the header still showing (1 to 0) goes to the state listener.
 */
public class LNotBoringActionBarView extends RelativeLayout {
	View targetView;
	int maxOffset;
	boolean offsetEnabled = true;
	ScrollFractionListener fractionListener;
	private int headerHeight;

	public LNotBoringActionBarView(Context context) {
		super(context);
	}

	public LNotBoringActionBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LNotBoringActionBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof LScrollView) {
				((LScrollView) child).setScrollChangeListener(new ActionBarScrollListener(this));
			} else if (targetView == null) {
				targetView = child;
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (targetView != null) {
			maxOffset = Math.max(0, targetView.getHeight() - headerHeight);
		}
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

	public void setOnStateListener(ScrollFractionListener fractionListener) {
		this.fractionListener = fractionListener;
	}
}
