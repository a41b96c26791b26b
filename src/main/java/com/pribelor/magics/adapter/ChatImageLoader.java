/*
 * Image request for chat bubble pictures. ChatMessageAdapter.bindImage queues it for http urls,
 * and its decode step scales the file to the request width and then rounds the corners.
 */
package com.pribelor.magics.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.ImageRequest;

class ChatImageLoader extends ImageRequest {

	final com.pribelor.magics.adapter.ChatMessageAdapter owner;
	ChatImageLoader(ChatMessageAdapter owner, String key, String url, View target, String fileName, int index) {
		super(key, url, target, fileName, index);
		this.owner = owner;
	}
	
	@Override
	public Bitmap decodeBitmap(String file, BitmapUtils bu) {
		return bu.roundCorners(bu.decodeFileFixed(file, width), 4);
	}

}
