/*
 * View holder for a MyCircleAdapter group header, with the day and month text and the node view
 * that is hidden for "!" groups.
 */
package com.pribelor.magics.adapter;

import android.view.View;
import android.widget.TextView;

public final class CircleGroupHolder {
	TextView dayView,monthView;
	View nodeView;
	
	final MyCircleAdapter owner;

	public CircleGroupHolder(MyCircleAdapter owner) {
		this.owner = owner;
	}
}
