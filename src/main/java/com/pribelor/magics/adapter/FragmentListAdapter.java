package com.pribelor.magics.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.ae;
import android.support.v4.app.w;

import java.util.List;

/**
 * Fragment 页面adapter
 */
public class FragmentListAdapter extends ae {
	
	private List<Fragment> fragments;

	public FragmentListAdapter(w fm,List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public int a(Object object) {
		return super.a(object);
	}

	/**
	 * Returns the fragment at this position in the given list. An index out of range throws, as
	 * List.get does.
	 */
	@Override
	public Fragment a(int position) {
		return fragments.get(position);
	}

	/**
	 * The size of the fragment list passed in.
	 */
	@Override
	public int b() {
		return fragments.size();
	}

}
