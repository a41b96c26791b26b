/*
 * Feeds the pager one CategoryFragment per StickerCategory, titled with the category's name. The
 * caller's list is stored itself, so changes to it reach the pager only after
 * notifyDataSetChanged.
 */
package com.evvarex.facemagices.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.evvarex.facemagices.fragment.CategoryFragment;
import com.evvarex.facemagices.model.StickerCategory;

import java.util.List;

/** One page for each category, titled with its name. */
final class MagicPagerAdapter extends FragmentStatePagerAdapter {
	private final List<StickerCategory> categories;

	MagicPagerAdapter(MagicActivity activity, FragmentManager manager, List<StickerCategory> categories) {
		super(manager);
		this.categories = categories;
	}

	@Override
	public Fragment getItem(int position) {
		// Builds a new fragment from the category. position must be within the list's size.
		return CategoryFragment.newInstance(categories.get(position));
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return categories.get(position).name;
	}
}
