/*
 * Forwards every scroll of this vertical ScrollView to an optional listener, after the superclass
 * has handled the scroll; with no listener set, it behaves as a plain ScrollView.
 */
package com.dratatec.basic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scrolling to a ScrollChangeListener: (view, scrollY, scrollX,
 * oldScrollY, oldScrollX, change of scrollY).
 */
public class LScrollView extends ScrollView {
	private ScrollChangeListener scrollChangeListener;

	public LScrollView(Context context) {
		super(context);
	}

	public LScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollChangeListener(ScrollChangeListener scrollChangeListener) {
		this.scrollChangeListener = scrollChangeListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollChangeListener != null) {
			// The platform gives horizontal before vertical, but the listener gets them swapped.
			// The last argument is the vertical delta: moving from 100 to 140 gives 40, and
			// scrolling up gives a negative value.
			scrollChangeListener.onScrollChanged(this, t, l, oldt, oldl, t - oldt);
		}
	}
}
