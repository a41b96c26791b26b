/*
 * View holder for a FriendsAdapter group header, holding its name text.
 */
package com.pribelor.magics.adapter;

import android.widget.TextView;

public final class FriendGroupHolder {
	TextView nameView;
	
	final FriendsAdapter adapter;

	public FriendGroupHolder(FriendsAdapter adapter) {
		this.adapter = adapter;
	}
}
