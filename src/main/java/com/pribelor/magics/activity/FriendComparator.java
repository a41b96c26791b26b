/*
 * Orders friends for VideoReleaseActivity's friend list, most often contacted first.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.entity.FriendBean;

import java.util.Comparator;

/**
 * Higher contact frequency first; equal frequencies are ordered by pinyin.
 */
class FriendComparator implements Comparator<FriendBean> {
	final VideoReleaseActivity activity;

	FriendComparator(VideoReleaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public int compare(FriendBean f1, FriendBean f2) {
		if (f1.getFrequency() == f2.getFrequency()) {
			return f1.getPinyin().compareTo(f2.getPinyin());
		}
		// Subtracting f1 from f2 puts the larger frequency first: frequencies 5 and 2 give 2 - 5 =
		// -3, so f1 sorts ahead.
		return f2.getFrequency() - f1.getFrequency();
	}
}
