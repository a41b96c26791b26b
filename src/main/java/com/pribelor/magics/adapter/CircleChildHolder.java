/*
 * View holder for one child row of MyCircleAdapter, filled once in getChildView and read by
 * bindChild: three row containers, nine image slots, and eight video icons and progress views.
 */
package com.pribelor.magics.adapter;

import android.view.View;
import android.widget.ImageView;

import com.pribelor.magics.view.ImageViewTag;

public final class CircleChildHolder {
	View rowOne, rowTwo, rowThree;
	ImageViewTag[] images;
	ImageView[] videoIcons;
	View[] progressViews;
	
	final MyCircleAdapter owner;

	public CircleChildHolder(MyCircleAdapter owner) {
		this.owner = owner;
		images = new ImageViewTag[9];
		// There are eight video icons and progress views against nine images, so slot 8 never gets
		// either; bindChild guards every use with i < 8 or Math.min(len, 8).
		videoIcons = new ImageView[8];
		progressViews = new View[8];
	}
}
