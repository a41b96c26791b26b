/*
 * Makes a finite BasePagerAdapter look endless to a ViewPager. It reports Integer.MAX_VALUE as its
 * count, and each page call maps its position back to the wrapped adapter with position %
 * getRealCount(). Data-set observers are registered on the wrapped adapter, so that adapter's
 * change notices reach the pager.
 */
package com.pribelor.magics.view.viewpager;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps an adapter into an endless one: position p shows page p % realCount.
 */
public class InfinitePagerAdapter extends BasePagerAdapter {

	private final BasePagerAdapter adapter;

	public InfinitePagerAdapter(BasePagerAdapter adapter) {
		this.adapter = adapter;
	}

	public int getRealCount() {
		return adapter.getCount();
	}

	@Override
	public int getCount() {
		// An empty wrapped adapter must report 0, since the modulo in instantiateItem and
		// destroyItem would divide by zero.
		return getRealCount() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// For example, with three real pages, position 7 shows real page 7 % 3 = 1.
		return adapter.instantiateItem(container, position % getRealCount());
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		adapter.destroyItem(container, position % getRealCount(), object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return adapter.isViewFromObject(view, object);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		adapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		adapter.unregisterDataSetObserver(observer);
	}
}
