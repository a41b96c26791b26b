/*
 * Sorts friends by pinyin, and within the same pinyin by frequency, higher first.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.entity.FriendBean;

import java.util.Comparator;

class FriendPinyinComparator implements Comparator<FriendBean> {

	final MyFriendsActivity activity;

	FriendPinyinComparator(MyFriendsActivity activity) {
		this.activity = activity;
	}

	@Override
	public int compare(FriendBean o1, FriendBean o2) {
		if (o1.getPinyin().equals(o2.getPinyin())) {
			// For example, frequencies 5 and 2 give 2 - 5 = -3, so the friend with 5 comes first.
			return o2.getFrequency() - o1.getFrequency();
		} else {
			return o1.getPinyin().compareTo(o2.getPinyin());
		}
	}
}
