package com.pribelor.magics.model;

import java.io.Serializable;

/**
 * What the share sheet shares. Type 1 is an image only, 2 text and image, 3 text, image and link.
 */
public interface ShareContent extends Serializable {
	int getShareType();

	String getShareContent();

	String getShareImageUrl();

	String getShareUrl();

	String getWXShareUrl();
}
