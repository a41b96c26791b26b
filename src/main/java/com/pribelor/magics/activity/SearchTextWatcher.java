package com.pribelor.magics.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.pribelor.magics.entity.FriendBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Filters the friend list by the typed name; the selected friends always stay in it.
 */
class SearchTextWatcher implements TextWatcher {
	final VideoReleaseActivity activity;

	SearchTextWatcher(VideoReleaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		List<FriendBean> list = activity.friendStore.findFriendsByName(String.valueOf(s));
		if (list == null) {
			list = new ArrayList<FriendBean>();
		} else if (activity.selectedFriends.size() > 0) {
			// Selected friends are added back below, so they are dropped here to avoid duplicates.
			for (int i = list.size() - 1; i >= 0; i--) {
				if (activity.selectedFriends.containsKey(list.get(i).getId())) {
					list.remove(i);
				}
			}
		}
		list.addAll(activity.selectedFriends.values());
		Collections.sort(list, new FriendComparator(activity));
		if (activity.friendsAdapter != null) {
			activity.friendsAdapter.clear();
			activity.friendsAdapter.addAll(list);
			activity.friendsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
