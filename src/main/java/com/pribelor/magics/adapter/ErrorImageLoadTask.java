/*
 * Image request whose onProgress ignores the progress value and, on every call, puts the
 * download-error drawable into the target and tags it "404" under R.id.tag1.
 */
package com.pribelor.magics.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.pribelor.magics.R;
import com.dratatec.basic.util.ImageRequest;

class ErrorImageLoadTask extends ImageRequest{
	final Object owner;

	ErrorImageLoadTask(Object owner, String name, String url, View target, String dir, int position) {
		super(name, url, target, dir, position);
		this.owner = owner;
	}

	@Override
	public void onProgress(Context context, int progress) {
		// target must be an ImageView, or this cast throws ClassCastException.
		ImageView imageView = (ImageView) target;
		imageView.setTag(R.id.tag1, "404");
		imageView.setImageResource(R.drawable.download_error_image);
	}

}
