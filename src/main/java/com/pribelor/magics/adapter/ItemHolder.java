/*
 * View holder for a BlackListAdapter row: title, avatar, and header and footer views.
 */
package com.pribelor.magics.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ItemHolder {
	TextView titleView;
	ImageView avatarView;
	View footerView;
	View headerView;
	
	final BlackListAdapter owner;

	public ItemHolder(BlackListAdapter owner) {
		this.owner = owner;
	}
	
}
