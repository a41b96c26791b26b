/*
 * Holds one child row's views: three row containers, nine image slots and eight progress views, so
 * the ninth slot has no progress view.
 */
package com.pribelor.magics.adapter;

import android.view.View;

import com.pribelor.magics.view.ImageViewTag;

public final class ChildViewHolder {
	final MyCircleMessageAdapter owner;
	View row1, row2, row3;
	ImageViewTag[] images;
	View[] progressViews;

	public ChildViewHolder(MyCircleMessageAdapter owner) {
		this.owner = owner;
		images = new ImageViewTag[9];
		progressViews = new View[8];
	}
}
