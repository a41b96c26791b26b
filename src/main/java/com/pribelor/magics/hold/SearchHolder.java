/*
 * Holds a single cover ImageView, read and written only through its getter and setter.
 */
package com.pribelor.magics.hold;

import android.widget.ImageView;

public class SearchHolder {
	
	private ImageView ivCover;

	public ImageView getIvCover() {
		return ivCover;
	}

	public void setIvCover(ImageView ivCover) {
		this.ivCover = ivCover;
	}
	
}
