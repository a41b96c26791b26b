/*
 * Serves a fixed list of fragments to a ViewPager, one page per list entry, in list order.
 */
package com.pribelor.magics.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Fragment 页面adapter
 */
public class FragmentListAdapter extends FragmentPagerAdapter {
	
	private List<Fragment> fragments;

	public FragmentListAdapter(FragmentManager fm,List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public int getItemPosition(Object object) {
		// Delegates to the default, which reports every page as unchanged, so notifyDataSetChanged
		// does not rebuild existing pages.
		return super.getItemPosition(object);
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
