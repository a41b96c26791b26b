/*
 * ImageRequest for chat GIFs: the constructor passes every argument on to ImageRequest, and
 * onGifReady puts the decoded GifDrawable into the target view.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.dratatec.basic.util.ImageRequest;
import com.dratatec.basic.views.LMovieImageView;

import pl.droidsonroids.gif.GifDrawable;

class ChatGifLoadTask extends ImageRequest {

	final ChatListActivity activity;

	ChatGifLoadTask(ChatListActivity activity, String defaultKey,
			String urlKey, View target, String localPath, int type) {
		super(defaultKey, urlKey, target, localPath, type);
		this.activity = activity;
	}

	@Override
	public void onGifReady(GifDrawable gif) {
		// The target must be an LMovieImageView, or this cast throws ClassCastException.
		LMovieImageView mv = (LMovieImageView) this.target;

		mv.setImageDrawable(gif);
	}
}
