/*
 * Orders friends by pinyin string and, among equal pinyin, puts the higher frequency first; pinyin
 * must be non-null.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.entity.FriendBean;

import java.util.Comparator;

class FriendPinyinComparator2 implements Comparator {
	
	final MyFriendsFragment host;
	
	FriendPinyinComparator2(MyFriendsFragment host) {
		this.host = host;
	}
	
	@Override
	public int compare(Object obj1, Object obj2) {
		return compareFriend((FriendBean)obj1, (FriendBean)obj2);
	}
	
	public int compareFriend(FriendBean direction1, FriendBean direction2) {
		
		if (direction1.getPinyin().equals(direction2.getPinyin())) {
			// Reversed subtraction sorts in descending order: frequencies 5 and 2 give 2 - 5 = -3,
			// so the friend with 5 comes first.
			return direction2.getFrequency() - direction1.getFrequency();
		} else {
			return direction1.getPinyin().compareTo(direction2.getPinyin());
		}
	}

}
