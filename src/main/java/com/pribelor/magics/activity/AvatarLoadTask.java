/*
 * Image request that turns a loaded image file into a round bitmap. The file is decoded at the
 * request's width and then passed through makeCircular, so the width must be set before loading.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.ImageRequest;

class AvatarLoadTask extends ImageRequest{

	final MyHomeView owner;
	
	AvatarLoadTask(MyHomeView owner, String cacheKey, String url,
			View imageView, String dir, int type) {
		super(cacheKey, url, imageView, dir, type);
		this.owner = owner;
	}

	@Override
	public android.graphics.Bitmap loadBitmap(String imagePath, BitmapUtils u) {
		// Decodes scaled to the request width before making the bitmap circular.
		return u.makeCircular(u.decodeFileFixed(imagePath, width));
	}

}
