/*
 * Image request for BlackListAdapter rows that decodes the file at the request width and returns
 * it made circular by BitmapUtils.
 */
package com.pribelor.magics.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.ImageRequest;

class ImageLoadTask extends ImageRequest{

	ImageLoadTask(BlackListAdapter owner,String key, String url, View target,String fallbackUrl,int width) {
		super(key, url, target,fallbackUrl,width);
		this.owner = owner;
	}

	final BlackListAdapter owner;
	
	@Override
	public Bitmap decodeBitmap(String path, BitmapUtils util) {
		Bitmap bitmap = util.decodeFileFixed(path, width);
		//圆形头像封装
		return util.makeCircular(bitmap);
	}

}
