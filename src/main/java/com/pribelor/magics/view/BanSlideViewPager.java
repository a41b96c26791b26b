/*
 * Both touch hooks return false while paging is off, so the pager neither intercepts touches from
 * its children nor drags; when on, they defer to ViewPager.
 */
package com.pribelor.magics.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off; pages still change through setCurrentItem.
 */
public class BanSlideViewPager extends ViewPager {

	private boolean pagingEnabled = true;

	public BanSlideViewPager(Context context) {
		super(context);
	}

	public BanSlideViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		this.pagingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// The short-circuit skips super while paging is off, so ViewPager never receives these
		// events.
		return pagingEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return pagingEnabled && super.onTouchEvent(event);
	}
}
