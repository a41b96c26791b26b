/*
 * Orders UserInfoCache entries by createTime, newest first, by swapping the arguments to
 * Long.compare. For example, times 200 and 100 compare as -1, so 200 sorts ahead. Objects of any
 * other type throw ClassCastException.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.entity.UserInfoCache;

import java.util.Comparator;

/**
 * 排序
 * 
 */
class UserInfoCacheComparator implements Comparator {
	final LoginActivity activity;

	UserInfoCacheComparator(LoginActivity loginactivity) {
		activity = loginactivity;
	}

	public int compareCreateTime(UserInfoCache userinfocache, UserInfoCache userinfocache1) {
		return Long.compare(userinfocache1.getCreateTime(), userinfocache.getCreateTime());
	}

	@Override
	public int compare(Object obj, Object obj1) {
		return compareCreateTime((UserInfoCache) obj, (UserInfoCache) obj1);
	}
}
