/*
 * Serves the home screen's fragments to a pager in the order of the given list, whose size sets
 * the page count.
 */
package com.pribelor.magics.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The home screen's pages: the given fragments in order.
 */
public class HomePagerAdapter extends FragmentPagerAdapter {

	/**
	 * FragmentPagerAdapter keeps the fragments it has created, so getItem is asked only for pages
	 * not made yet.
	 */
	private final List<Fragment> fragments;

	public HomePagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
		super(fragmentManager);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
