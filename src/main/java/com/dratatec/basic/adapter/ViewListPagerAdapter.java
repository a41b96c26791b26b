package com.dratatec.basic.adapter;

import android.view.View;

import java.util.List;

/**
 * Pager adapter whose pages are the given views.
 */
public class ViewListPagerAdapter extends BasicPagerAdapter {

	public ViewListPagerAdapter(List<View> views) {
		super(views);
	}
}
