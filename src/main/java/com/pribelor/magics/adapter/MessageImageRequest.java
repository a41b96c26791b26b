/*
 * Image request for a live message's main picture. Any progress callback replaces the target's
 * image with the download-error drawable, whatever value it carries.
 */
package com.pribelor.magics.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.pribelor.magics.R;
import com.dratatec.basic.util.ImageRequest;

class MessageImageRequest extends ImageRequest{
	
	final LiveMessageAdapter owner;

	MessageImageRequest(LiveMessageAdapter owner,String tag, String url,
			View targetView, String filename,int position) {
		super(tag, url, targetView, filename, position);
		this.owner = owner;
	}
	
	@Override
	public void onProgress(Context context, int progress) {
		// The target must be an ImageView for this cast.
		ImageView targetView =(ImageView) target;
		targetView.setImageResource(R.drawable.download_error_image);
	}
}
