/*
 * Holds one CachedImageView reference, read and written only through its getter and setter.
 */
package com.pribelor.magics.hold;

import com.pribelor.magics.view.CachedImageView;

public class ActivityHolder {
	
	private CachedImageView image;

	public CachedImageView getImage() {
		return image;
	}

	public void setImage(CachedImageView image) {
		this.image = image;
	}
	
}
