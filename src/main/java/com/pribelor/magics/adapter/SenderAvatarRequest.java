/*
 * Image request for sender avatars on live message pages. The cached file is decoded at the
 * request width, which LiveMessageAdapter sets to 37dp, and then cropped to a circle.
 */
package com.pribelor.magics.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.ImageRequest;

class SenderAvatarRequest extends ImageRequest{
	
	final LiveMessageAdapter owner;
	
	SenderAvatarRequest(LiveMessageAdapter owner,String tag, String url,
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
