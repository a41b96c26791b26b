package com.pribelor.magics.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The app's ViewPager.
 */
public class LViewPager extends ViewPager {

	public LViewPager(Context context) {
		super(context);
	}

	public LViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
