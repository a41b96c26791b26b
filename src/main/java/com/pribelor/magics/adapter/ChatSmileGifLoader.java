/*
 * Request for smiley GIFs from ChatMessageAdapter.bindSmile. A ready GIF goes straight into the
 * target view, so that view must be an ImageView.
 */
package com.pribelor.magics.adapter;

import android.view.View;
import android.widget.ImageView;

import com.dratatec.basic.util.ImageRequest;

import pl.droidsonroids.gif.GifDrawable;

class ChatSmileGifLoader extends ImageRequest {

	final com.pribelor.magics.adapter.ChatMessageAdapter owner;
	ChatSmileGifLoader(ChatMessageAdapter owner, String key, String url, View target, String fileName, int index) {
		super(key, url, target, fileName, index);
		this.owner = owner;
	}

	@Override
	public void onGifReady(GifDrawable drawable) {
		((ImageView)this.target).setImageDrawable(drawable);
	}
	
}
