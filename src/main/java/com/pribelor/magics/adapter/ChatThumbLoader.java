/*
 * Avatar request from ChatMessageAdapter.bindHeadImage; it decodes the file at the request width,
 * which is set to avatarSize, and crops the result into a circle.
 */
package com.pribelor.magics.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.ImageRequest;

class ChatThumbLoader extends ImageRequest {

	final com.pribelor.magics.adapter.ChatMessageAdapter owner;
	ChatThumbLoader(ChatMessageAdapter owner, String key, String url, View target, String fileName, int index) {
		super(key, url, target, fileName, index);
		this.owner = owner;
	}
	
	@Override
	public Bitmap decodeBitmap(String file, BitmapUtils bu) {
		return bu.makeCircular(bu.decodeFileFixed(file, width));
	}

}
