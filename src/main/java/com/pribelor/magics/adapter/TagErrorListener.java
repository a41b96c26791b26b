/*
 * Volley error listener for the audio request in MyCircleAdapter.bindAudio. On failure it resets
 * the video icon's tag to "", the same value bindAudio uses when an item has no audio.
 */
package com.pribelor.magics.adapter;

import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class TagErrorListener implements Response.ErrorListener{
	
	final ImageView imageView;
	final MyCircleAdapter adapter;

	TagErrorListener(MyCircleAdapter adapter,ImageView imageView) {
		this.adapter = adapter;
		this.imageView = imageView;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		imageView.setTag("");
	}
}
