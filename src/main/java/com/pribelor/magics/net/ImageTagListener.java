/*
 * Stores each delivered string, such as an AudioRequest file path, as the view's tag.
 */
package com.pribelor.magics.net;

import android.view.View;

import com.android.volley.Response;

final class ImageTagListener implements Response.Listener<String> {
	final View tagView;
	
	ImageTagListener(View view) {
		this.tagView = view;
	}

	@Override
	public void onResponse(String response) {
		tagView.setTag(response);
	}

}
