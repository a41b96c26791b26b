/*
 * Holds the views of one hot-user row. They are found once at inflation and kept in the row's tag,
 * so getView can rebind without looking them up again.
 */
package com.pribelor.magics.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public final class HotUserViewHolder {

	final HotUserListAdapter owner;

	public View rowView;
	
	public View progressView;

	public TextView nameView;
	
	public Button applyButton;

	public ImageView iconView;

	public HotUserViewHolder(HotUserListAdapter adapter) {
		owner = adapter;
	}
}
