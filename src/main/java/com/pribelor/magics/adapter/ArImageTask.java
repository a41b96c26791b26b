/*
 * Image request used by ArListAdapter that writes the loaded bitmap or GIF drawable into its
 * target ImageView. The update is skipped when either the view or the result is null, and the
 * view's scale type is left as the layout set it.
 */
package com.pribelor.magics.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.dratatec.basic.util.ImageRequest;

import pl.droidsonroids.gif.GifDrawable;

class ArImageTask extends ImageRequest {

	final ArListAdapter owner;

	ArImageTask(ArListAdapter adapter, String key,
				String url, View view, String fileName, int position) {
		super(key, url, view, fileName, position);
		owner = adapter;
	}
	
	@Override
	public void applyTo(Context context) {
		ImageView iv = (ImageView)target;
		if(iv != null && bitmap != null) {
			iv.setImageBitmap(bitmap);
		}		
	}
	
	@Override
	public void onGifReady(GifDrawable drawable) {
		ImageView iv = (ImageView)target;
		if(iv != null && drawable != null) {
			iv.setImageDrawable(drawable);
		}
	}
}
