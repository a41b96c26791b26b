/*
 * Image request for one AR overlay on a circle message page. When the GIF has been decoded, it is
 * set directly on the target, which CircleMessagePagerAdapter always creates as an
 * LMovieImageView.
 */
package com.pribelor.magics.adapter;

import android.view.View;

import com.dratatec.basic.util.ImageRequest;
import com.dratatec.basic.views.LMovieImageView;

import pl.droidsonroids.gif.GifDrawable;

class GifArImageTask extends ImageRequest {
	final CircleMessagePagerAdapter owner;

	GifArImageTask(CircleMessagePagerAdapter adapter,
				   String key, String url, View view,
				   String fileName, int position) {
		super(key, url, view, fileName, position);
		owner = adapter;
	}

	@Override
	public void onGifReady(GifDrawable gifFromFile) {
		((LMovieImageView) target).setImageDrawable(gifFromFile);
	}
}
