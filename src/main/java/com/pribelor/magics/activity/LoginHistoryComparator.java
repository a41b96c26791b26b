package com.pribelor.magics.activity;

import com.pribelor.magics.entity.UserInfoCache;

import java.util.Comparator;

/**
 * Orders the saved log-in history newest first, so the oldest entry sorts last.
 */
class LoginHistoryComparator implements Comparator<UserInfoCache> {
	final HomeActivity homeActivity;

	LoginHistoryComparator(HomeActivity homeActivity) {
		this.homeActivity = homeActivity;
	}

	@Override
	public int compare(UserInfoCache cache1, UserInfoCache cache2) {
		return Long.compare(cache2.getCreateTime(), cache1.getCreateTime());
	}
}
