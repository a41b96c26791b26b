/*
 * Orders friend groups by name, with special cases for the "!" and "#" groups.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.entity.FriendGroupBean;

import java.util.Comparator;

class FriendGroupComparator implements Comparator<FriendGroupBean> {

	final MyFriendsActivity activity;

	FriendGroupComparator(MyFriendsActivity activity) {
		this.activity = activity;
	}

	@Override
	public int compare(FriendGroupBean o1, FriendGroupBean o2) {
		// "!" before "#" yields 1, "#" before "!" yields -1, and "!" against any other name yields
		// -1; for example, "!" against "A" is -1.
		if ("!".equals(o1.getName()) && "#".equals(o2.getName())) {
			return 1;
		} else if ("#".equals(o1.getName()) && "!".equals(o2.getName())) {
			return -1;
		} else if ("!".equals(o1.getName())) {
			return -1;
		}
		return o1.getName().compareTo(o2.getName());
	}

}
