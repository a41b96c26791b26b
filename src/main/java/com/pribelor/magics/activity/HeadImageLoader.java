/*
 * Image request for the profile avatar: loadImage decodes the cached file at the request's width,
 * which the fragment sets via setWidth, then crops the bitmap into a circle.
 */
package com.pribelor.magics.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.ImageRequest;

class HeadImageLoader extends ImageRequest {
	final MyProfileFragment fragment;

	HeadImageLoader(MyProfileFragment fragment, String key, String url, View view, String fileName, int type) {
		super(key, url, view, fileName, type);
		this.fragment = fragment;
	}

	@Override
	public Bitmap loadImage(String path, BitmapUtils bitmapUtils) {
		return bitmapUtils.makeCircular(bitmapUtils.decodeFileFixed(path, this.width));
	}
}
