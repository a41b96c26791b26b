/*
 * Image request for home-screen avatars. It decodes the cached file at the request width and
 * returns it cropped to a circle, without keeping the uncropped bitmap in a field.
 */
package com.pribelor.magics.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.ImageRequest;

class HomeAvatarLoader extends ImageRequest {

	final MyHomeActivity host;
	
	HomeAvatarLoader(MyHomeActivity host, String url, String id, View img, String dir, int size) {
		super(url, id, img, dir, size);
		this.host = host;
	}

	@Override
	public Bitmap decode(String filePath, BitmapUtils bitmapUtils) {
		return bitmapUtils.makeCircular(bitmapUtils.decodeFileFixed(filePath, width));
	}
}
