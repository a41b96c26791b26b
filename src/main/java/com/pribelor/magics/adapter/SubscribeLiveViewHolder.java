/*
 * Holds the views of one subscribable live row. They are looked up once at inflation and reused
 * from the row's tag. The subscribe button is an ImageView.
 */
package com.pribelor.magics.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class SubscribeLiveViewHolder {

	final SubscribeLiveListAdapter owner;

	public View liveNode;
	
	public View progressView;

	public TextView nameView;
	
	public ImageView subscribeButton;

	public ImageView imageView;

	public SubscribeLiveViewHolder(SubscribeLiveListAdapter adapter) {
		owner = adapter;
	}
}
