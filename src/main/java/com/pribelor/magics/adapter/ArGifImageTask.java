/*
 * Image request for rows of ArGroupAdapter that puts loaded content into its target, which is used
 * as an ImageView. Decoded bitmaps and GIFs are fitted into the view with FIT_CENTER. A drawable
 * passed to showDrawable is shown at its natural size, centred. Every callback does nothing once
 * the target is null.
 */
package com.pribelor.magics.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.dratatec.basic.util.ImageRequest;

import pl.droidsonroids.gif.GifDrawable;

class ArGifImageTask extends ImageRequest {
	final ArGroupAdapter owner;

	ArGifImageTask(ArGroupAdapter adapter, String key,
				   String url, View view, String fileName, int position) {
		super(key, url, view, fileName, position);
		owner = adapter;
	}
	
	@Override
	public void applyTo(Context context) {
		// target is inherited from ImageRequest and can be null, so each callback checks it before
		// the cast.
		if (target != null) {
			ImageView iv = (ImageView)target;
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setImageBitmap(bitmap);
		}
	}
	
	@Override
	public void showDrawable(Drawable drawable) {
		if (target != null) {
			ImageView iv = (ImageView)target;
			iv.setScaleType(ImageView.ScaleType.CENTER);
			iv.setImageDrawable(drawable);
		}
	}

	@Override
	public void onGifReady(GifDrawable gifFromFile) {
		if (target != null) {
			ImageView iv = (ImageView)target;
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setImageDrawable(gifFromFile);
		}
	}
}
