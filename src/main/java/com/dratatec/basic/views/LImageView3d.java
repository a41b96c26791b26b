package com.dratatec.basic.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view holding a snapshot bitmap that sliding-menu animations move and turn.
 */
public class LImageView3d extends ImageView {

	public LImageView3d(Context context) {
		super(context);
	}

	public LImageView3d(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBitmap(Bitmap bitmap) {
		setImageBitmap(bitmap);
	}
}
