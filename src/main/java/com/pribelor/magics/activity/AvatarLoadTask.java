package com.pribelor.magics.activity;

import android.view.View;

import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.GifRequest;

/**
 * Loader request for the avatar that decodes the cached file and crops it to a circle.
 */
class AvatarLoadTask extends GifRequest{

	final MyHomeView owner;
	
	AvatarLoadTask(MyHomeView owner, String cacheKey, String url,
			View imageView, String dir, int type) {
		super(cacheKey, url, imageView, dir, type);
		this.owner = owner;
	}

	@Override
	public android.graphics.Bitmap loadBitmap(String imagePath, BitmapUtils u) {
		// Decodes with maxSize as the size limit before making the bitmap circular.
		return u.makeCircular(u.decodeFile(imagePath, maxSize));
	}

}
