/*
 * Image request for the round avatars in CircleHistoryAdapter: the cached file is decoded to the
 * request's width and then cropped to a circle.
 */
package com.pribelor.magics.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.ImageRequest;

class CircleAvatarRequest extends ImageRequest{
	
	final CircleHistoryAdapter owner;

	CircleAvatarRequest(CircleHistoryAdapter owner,String tag, String url,
			View targetView,int position) {
		super(tag, url, targetView, position);
		this.owner = owner;
	}
	
	@Override
	public Bitmap decodeBitmap(String localFilePath, BitmapUtils utils) {
		Bitmap b = utils.decodeFileFixed(localFilePath, width);
		return utils.makeCircular(b);
	}

}
