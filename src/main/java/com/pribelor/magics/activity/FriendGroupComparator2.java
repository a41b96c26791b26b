package com.pribelor.magics.activity;

import com.pribelor.magics.entity.FriendGroupBean;

import java.util.Comparator;

class FriendGroupComparator2 implements Comparator {
	
	final MyFriendsFragment host;
	
	FriendGroupComparator2(MyFriendsFragment host) {
		this.host = host;
	}
	
	@Override
	public int compare(Object obj1, Object obj2) {
		return compareGroup((FriendGroupBean)obj1, (FriendGroupBean)obj2);
	}

	public int compareGroup(FriendGroupBean direction1,
			FriendGroupBean direction2) {

		// A "!" group sorts directly after a "#" group and before any other group that sorts
		// after "#". All other pairs use String.compareTo, so names must be non-null.
		if ("!".equals(direction1.getName()) && "!".equals(direction2.getName())) {
			return 0;
		} else if ("!".equals(direction1.getName())) {
			return "#".compareTo(direction2.getName()) < 0 ? -1 : 1;
		} else if ("!".equals(direction2.getName())) {
			return direction1.getName().compareTo("#") > 0 ? 1 : -1;
		} else {
			return direction1.getName().compareTo(direction2.getName());
		}
	}
}
