/*
 * View holder for a friend row in FriendsAdapter: row node, avatar, name and unread-count badge.
 */
package com.pribelor.magics.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class FriendChildHolder {
	View rowView;
	ImageView iconView;
	TextView nameView;
	TextView countView;
	
	final FriendsAdapter adapter;

	public FriendChildHolder(FriendsAdapter adapter) {
		this.adapter = adapter;
	}
}
