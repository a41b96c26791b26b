/*
 * Image request for the circle grid. It decodes at the request width and rounds the corners of
 * tall images. On display it picks the scale type from the same height-to-width ratio, so the
 * rounding and FIT_XY go together.
 */
package com.pribelor.magics.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.ImageRequest;

/**
 * 朋友圈图片载入任务
 *
 */
class CircleImageTask extends ImageRequest {

	final MyCircleAdapter adapter;
	/**
	 * The last argument is passed to ImageRequest unchanged; the adapter supplies the slot index
	 * there.
	 */
	CircleImageTask(MyCircleAdapter adapter, String key, String url,
			View target, String fallbackUrl, int presuitThreshold) {
		super(key, url, target, fallbackUrl, presuitThreshold);
		this.adapter = adapter;
	}

	@Override
	public Bitmap decodeBitmap(String path, BitmapUtils util) {
		//1.先计算出原始图片的高宽比
		//2.高宽比大于1.6的图片做圆角处理
		//3.显示方式在display中设置
		Bitmap bitmap = util.decodeFileFixed(path, width);
		if(bitmap != null) {
			// Height over width as a float. A 600x1000 image gives 1.67, so it is rounded, while
			// 600x900 gives 1.5 and is returned as decoded.
			float rate = bitmap.getHeight() * 1.0f / bitmap.getWidth();
			if(rate > 1.6f) {
				return util.roundCorners(bitmap, 4);
			}
		}
		return bitmap;
	}
	
	@Override
	public void display(Context context) {
		// The base display runs first and fills the bitmap field this branch reads; when decoding
		// failed the bitmap is null and the scale type is left as it was.
		super.display(context);
		if(bitmap != null) {
			ImageView img = (ImageView) target;
			float rate = bitmap.getHeight() * 1.0f / bitmap.getWidth();
			// Uses the 1.6 threshold from decodeBitmap: an image at or below it is centred
			// unscaled, and a taller one is stretched to fill the cell.
			if(rate <= 1.6f) {
				img.setScaleType(ScaleType.CENTER);
			} else {
				img.setScaleType(ScaleType.FIT_XY);
			}
		}
	}
	
}
