/*
 * Caches one selectable friend row's child views; FriendSelectAdapter creates one per inflated row
 * and keeps it as the row's tag.
 */
package com.pribelor.magics.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class FriendSelectHolder {

	public View node;
	public TextView nameView;
	public ImageView iconView;
	public ImageView checkBox;
	final FriendSelectAdapter owner;

	public FriendSelectHolder(FriendSelectAdapter owner) {
		this.owner = owner;
	}
}
