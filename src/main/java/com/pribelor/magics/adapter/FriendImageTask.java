/*
 * Avatar request for FriendsAdapter: it decodes at the adapter's headSize rather than the request
 * width and returns the result made circular by BitmapUtils.
 */
package com.pribelor.magics.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.ImageRequest;

class FriendImageTask extends ImageRequest{

	final FriendsAdapter adapter;
	FriendImageTask(FriendsAdapter adapter,String key, String url,
			View target, String fallbackUrl, int presuitThreshold) {
		super(key, url, target, fallbackUrl, presuitThreshold);
		this.adapter = adapter;
	}

	@Override
	public Bitmap decodeBitmap(String path, BitmapUtils util) {
		Bitmap bitmap = util.decodeFileFixed(path,adapter.headSize);
		return util.makeCircular(bitmap);
	}

}
