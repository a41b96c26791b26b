/*
 * Caches one application row's child views; FriendApplyAdapter makes one per inflated row and
 * stores it as that row's tag.
 */
package com.pribelor.magics.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public final class FriendApplyHolder {

	public View node;
	public View progressBar;
	public Button applyButton;
	public TextView nameView;
	public ImageView iconView;
	final FriendApplyAdapter owner;

	public FriendApplyHolder(FriendApplyAdapter owner) {
		this.owner = owner;
	}
}
