/*
 * Image request for the pictures in circle history cells. It decodes to the requested width,
 * rounds the corners of tall images, picks the scale type from the bitmap's shape, and animates
 * the image in when the request id is -10.
 */
package com.pribelor.magics.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.pribelor.magics.R;
import com.pribelor.magics.view.ImageOverView;
import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.ImageRequest;

class CircleImageLoader extends ImageRequest{
	
	final CircleHistoryAdapter owner;

	CircleImageLoader(CircleHistoryAdapter owner,String tag, String url,
			View targetView, String filename,int position) {
		super(tag, url, targetView, filename, position);
		this.owner = owner;
		
	}
	
	@Override
	public Bitmap decodeBitmap(String localFilePath, BitmapUtils utils) {
		Bitmap b = utils.decodeFileFixed(localFilePath, width);
		if(b==null)
			return null;
		// Height over width. A 300x533 bitmap gives 1.78, above 1.6, so its corners are rounded
		// with radius 4; a 300x300 bitmap gives 1.0 and stays square.
		float ratio = b.getHeight()*1.0f/b.getWidth();
		if(ratio>1.6f){
			b = utils.roundCorners(b, 4);
		}
		return b;
	}
	
	
	@Override
	public void applyTo(Context context) {
		ImageOverView imageView = (ImageOverView) target;
		if(bitmap!=null){
			float ratio = bitmap.getHeight()*1.0f/bitmap.getWidth();
			((ImageView)target).setScaleType(ratio<=1.6f?ImageView.ScaleType.CENTER:ImageView.ScaleType.FIT_XY);
			if(id==-10){
				imageView.cancelAnim();
				imageView.setOpenAnim(true);
				imageView.setCurrentAnimType(-1);
				imageView.setImageBitmap(bitmap);
				imageView.startAnim(350);
			}else{
				imageView.setImageBitmap(bitmap);
				imageView.setOpenAnim(false);
			}
			
		}
	}
	
	@Override
	public void onProgress(Context context, int progress) {
		ImageView targetView =(ImageView) target;
		switch (progress) {
		// Only 404 shows the error drawable; every other value leaves the view as it is.
		case 404:
			targetView.setImageResource(R.drawable.download_error_image);
			break;
		case 502:
			break;
		case 10:
			break;
		default:
			break;
		}
	}

}
