/*
 * Serves a fixed list of prebuilt views as pager pages, each view being its own page key, so
 * isViewFromObject is a plain identity check.
 */
package com.dratatec.basic.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter whose pages are the given views.
 */
public class BasicPagerAdapter extends PagerAdapter {
	protected List<View> views;

	public BasicPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = views.get(position);
		// A view that still has a parent is not added again, since adding a child that already has
		// a parent throws.
		if (v.getParent() == null) {
			container.addView(v);
		}
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
