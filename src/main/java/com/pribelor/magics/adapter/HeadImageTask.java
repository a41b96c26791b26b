/*
 * Avatar request for circle message pages. The cached file is decoded at the request's width, and
 * BitmapUtils then crops it to a circle before it is displayed.
 */
package com.pribelor.magics.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.ImageRequest;

class HeadImageTask extends ImageRequest {
	final CircleMessagePagerAdapter owner;

	HeadImageTask(CircleMessagePagerAdapter adapter,
				  String key, String url, View view,
				  String fileName, int position) {
		super(key, url, view, fileName, position);
		owner = adapter;
	}

	@Override
	public Bitmap createBitmap(String path, BitmapUtils bitmapUtils) {
		return bitmapUtils.makeCircular(bitmapUtils.decodeFileFixed(path, width));
	}
}
