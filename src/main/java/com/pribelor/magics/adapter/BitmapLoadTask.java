/*
 * Image request that decodes the downloaded file at the request's width with decodeFileFixed, then
 * passes the result to makeCircular and returns that circular bitmap.
 */
package com.pribelor.magics.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.ImageRequest;

/**
 * 位图加载任务
 */
class BitmapLoadTask extends ImageRequest{
	final Object owner;

	BitmapLoadTask(Object owner, String name, String url, View target, String dir, int position) {
		super(name, url, target, dir, position);
		this.owner = owner;
	}

	@Override
	public Bitmap decodeBitmap(String path, BitmapUtils bitmapUtils) {
		
		Bitmap bitmap = bitmapUtils.decodeFileFixed(path, width);
		bitmap = bitmapUtils.makeCircular(bitmap);
		return bitmap;
	}

}
