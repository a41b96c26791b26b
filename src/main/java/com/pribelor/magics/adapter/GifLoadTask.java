/*
 * Image request that sets the GifDrawable on the target once it is ready; the target must be an
 * LMovieImageView, or the cast throws ClassCastException.
 */
package com.pribelor.magics.adapter;

import android.view.View;

import com.dratatec.basic.util.ImageRequest;
import com.dratatec.basic.views.LMovieImageView;

import pl.droidsonroids.gif.GifDrawable;

class GifLoadTask extends ImageRequest{
	final Object owner;

	GifLoadTask(Object owner, String name, String url, View target, String dir, int position) {
		super(name, url, target, dir, position);
		this.owner = owner;
	}

	@Override
	public void onGifReady(GifDrawable gifDrawable) {
		LMovieImageView imageView = (LMovieImageView) target;
		imageView.setImageDrawable(gifDrawable);
	}

}
