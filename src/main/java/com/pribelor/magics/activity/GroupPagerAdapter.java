/*
 * Feeds MagicSticksActivity's pager with one page per sticker group, taken from a copy of the
 * given list. Each page is a GroupFragment that shows the group's category names in a plain
 * ListView. Tapping a category starts the matching picker activity for a result.
 */
package com.pribelor.magics.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pribelor.magics.entity.MagicSticksContent;
import com.pribelor.magics.entity.MagicsGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * MagicSticksActivity's pages: one a sticker group, titled with its name, listing the group's
 * categories. A category opens its picker for a result to MagicSticksActivity: the often used
 * stickers (3), a picture of the user's own (1, the file chooser) or the category's stickers (2).
 */
class GroupPagerAdapter extends FragmentPagerAdapter {
	private final List<MagicsGroup> groups;

	GroupPagerAdapter(MagicSticksActivity activity, FragmentManager fragmentManager, List<MagicsGroup> groups) {
		super(fragmentManager);
		// The copy keeps later changes to the caller's list from altering the page count the pager
		// already saw.
		this.groups = new ArrayList<MagicsGroup>(groups);
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return groups.get(position).name;
	}

	@Override
	public Fragment getItem(int position) {
		// A new fragment is built each time the pager asks for a position, and its group is set on
		// the field before it is returned.
		GroupFragment fragment = new GroupFragment();
		fragment.group = groups.get(position);
		return fragment;
	}

	/** The categories of one group. */
	public static class GroupFragment extends Fragment implements AdapterView.OnItemClickListener {
		MagicsGroup group;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			List<String> names = new ArrayList<String>();
			// A missing group or category list gives an empty page instead of a crash.
			if (group != null && group.subCategories != null) {
				for (MagicSticksContent category : group.subCategories) {
					names.add(category.name);
				}
			}
			ListView list = new ListView(getActivity());
			list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
			list.setOnItemClickListener(this);
			return list;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes subCategories directly. This matches the shown names because
			// they were added in the same order.
			MagicSticksContent category = group.subCategories.get(position);
			Activity activity = getActivity();
			// The two special ids are checked before the general case. commonlyUsedId gives
			// request 3, diyId gives the file chooser with request 1, and any other id gives
			// request 2.
			if (MagicSticksActivity.commonlyUsedId.equals(category.id)) {
				MagicesOftenUseActivity.start(activity, 3, category.name);
			} else if (MagicSticksActivity.diyId.equals(category.id)) {
				FileChooseActivity.start(activity, 1, false);
			} else {
				MagicsDetailActivity.start(activity, 2, category.name, category.id);
			}
		}
	}
}
