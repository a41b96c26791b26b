/*
 * Image request owned by an ActivitiesTopAdapter. It decodes the cached file to the request width
 * and crops the result to a circle, so it always yields round images.
 */
package com.pribelor.magics.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.ImageRequest;

class PlainImageRequest extends ImageRequest{
	
	final ActivitiesTopAdapter owner;

	PlainImageRequest(ActivitiesTopAdapter owner,String tag, String url,
			View targetView, String filename,int position) {
		super(tag, url, targetView, filename, position);
		this.owner = owner;
	}

	@Override
	public Bitmap decodeBitmap(String localFilePath, BitmapUtils utils) {
		Bitmap b = utils.decodeFileFixed(localFilePath, width);
		return utils.makeCircular(b);
	}
}
