/*
 * Binds a URL to a view: an empty URL hides the view and clears its tag. Otherwise the view is
 * shown and an AudioRequest is queued that sets the tag to the downloaded file path.
 */
package com.pribelor.magics.net;

import android.view.View;

import com.pribelor.magics.app.PribeLorApplication;
import com.dratatec.basic.util.StringUtils;

public class ImageBinder {

	public static void bindImage(String url, View imageView) {
		if (StringUtils.isEmpty(url)) {
			imageView.setVisibility(View.GONE);
			imageView.setTag("");
		} else {
			imageView.setVisibility(View.VISIBLE);
			AudioRequest request = new AudioRequest(url, null, new ImageTagListener(imageView), new ImageErrorListener(imageView));
			PribeLorApplication.getInstance().addToRequestQueue(request);
		}
	}

}
