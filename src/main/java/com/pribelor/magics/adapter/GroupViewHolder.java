/*
 * Holds a group header's day and month labels and the node view that is hidden along with it.
 */
package com.pribelor.magics.adapter;

import android.view.View;
import android.widget.TextView;

public final class GroupViewHolder {
	final MyCircleMessageAdapter owner;
	TextView dayText;
	TextView monthText;
	View node;

	public GroupViewHolder(MyCircleMessageAdapter owner) {
		this.owner = owner;
	}
}
