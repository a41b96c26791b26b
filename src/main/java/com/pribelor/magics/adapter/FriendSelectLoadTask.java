/*
 * Image request that decodes the avatar at the request's width, which FriendSelectAdapter sets to
 * 36 dp in pixels, then replaces it with the makeCircular result before returning it.
 */
package com.pribelor.magics.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.ImageRequest;

class FriendSelectLoadTask extends ImageRequest{
	final FriendSelectAdapter owner;

	FriendSelectLoadTask(FriendSelectAdapter owner, String name, String url, View target, String dir, int position) {
		super(name, url, target, dir, position);
		this.owner = owner;
	}

	@Override
	public Bitmap decodeBitmap(String path, BitmapUtils bitmapUtils){
		bitmap = bitmapUtils.decodeFileFixed(path, width);
		bitmap = bitmapUtils.makeCircular(bitmap);
		return bitmap;
	}

}
