/*
 * Caches the node and name views of one release-live row, and is stored in the row's tag.
 */
package com.pribelor.magics.adapter;

import android.view.View;
import android.widget.TextView;

public final class ReleaseLiveViewHolder {

	final ReleaseLiveListAdapter owner;

	public View liveNode;

	public TextView nameView;

	public ReleaseLiveViewHolder(ReleaseLiveListAdapter adapter) {
		owner = adapter;
	}
}
