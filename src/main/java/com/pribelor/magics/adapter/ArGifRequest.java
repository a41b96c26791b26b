/*
 * Loads an animated GIF for an overlay view that LiveMessageAdapter creates, and puts the
 * GifDrawable the loader hands back onto that view.
 */
package com.pribelor.magics.adapter;

import android.view.View;

import com.dratatec.basic.util.ImageRequest;
import com.dratatec.basic.views.LMovieImageView;

import pl.droidsonroids.gif.GifDrawable;

class ArGifRequest extends ImageRequest{
	
	final LiveMessageAdapter owner;

	ArGifRequest(LiveMessageAdapter owner,String tag, String url,
			View targetView, String filename,int position) {
		super(tag, url, targetView, filename, position);
		this.owner = owner;
	}
	
	@Override
	public void onGifReady(GifDrawable gifDrawable) {
		// The target must be an LMovieImageView, or this cast throws.
		LMovieImageView movie = (LMovieImageView)target;
		movie.setImageDrawable(gifDrawable);
	}

}
