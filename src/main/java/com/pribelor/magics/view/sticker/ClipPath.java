package com.pribelor.magics.view.sticker;

import android.graphics.Path;

/**
 * The outline a user draws to cut a sticker out of a picture.
 */
public class ClipPath extends Path {

	public ClipPath() {
		super();
	}

	public ClipPath(Path source) {
		super(source);
	}
}
