/*
 * Request for a circle message's source picture. When onProgress is called, it tags the view with
 * "404" and shows the error image. loadSourcePic clears that marker before each new load.
 */
package com.pribelor.magics.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.pribelor.magics.R;
import com.dratatec.basic.util.ImageRequest;

class SourcePicImageTask extends ImageRequest {
	final CircleMessagePagerAdapter owner;

	SourcePicImageTask(CircleMessagePagerAdapter adapter,
					   String key, String url, View view,
					   String fileName, int position) {
		super(key, url, view, fileName, position);
		owner = adapter;
	}

	@Override
	public void onProgress(Context context, int code) {
		// marks the image as failed and shows the error picture
		ImageView iv = (ImageView) target;
		iv.setTag(R.id.tag1, "404");
		iv.setImageResource(R.drawable.download_error_image);
	}
}
