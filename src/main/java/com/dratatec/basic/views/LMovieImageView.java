package com.dratatec.basic.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Image view for bitmaps and animated GIFs (a GifDrawable set as its drawable plays by itself).
 */
public class LMovieImageView extends ImageView {

	public LMovieImageView(Context context) {
		super(context);
	}

	public LMovieImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LMovieImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Stops and frees the GIF shown, if any, and clears the view.
	 */
	public void release() {
		Drawable d = getDrawable();
		if (d instanceof GifDrawable) {
			GifDrawable gif = (GifDrawable) d;
			setImageDrawable(null);
			gif.stop();
			if (!gif.isRecycled()) {
				gif.recycle();
			}
		}
	}
}
