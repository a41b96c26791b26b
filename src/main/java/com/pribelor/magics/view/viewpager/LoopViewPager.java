package com.pribelor.magics.view.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager over a BasePagerAdapter (an InfinitePagerAdapter for endless paging).
 */
public class LoopViewPager extends ViewPager {

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(BasePagerAdapter adapter) {
		super.setAdapter(adapter);
	}

	/**
	 * Moves to the raw pager position, smoothly or not.
	 */
	public void moveToItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item, smoothScroll);
	}
}
