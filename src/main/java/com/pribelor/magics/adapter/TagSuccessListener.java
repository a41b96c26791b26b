/*
 * Volley success listener for the audio request in MyCircleAdapter.bindAudio; it stores the
 * response string as the video icon's tag.
 */
package com.pribelor.magics.adapter;

import android.widget.ImageView;

import com.android.volley.Response;

class TagSuccessListener implements Response.Listener<String>{

	final ImageView imageView;
	final MyCircleAdapter adapter;
	
	TagSuccessListener(MyCircleAdapter adapter,ImageView imageView) {
		this.adapter = adapter;
		this.imageView = imageView;
	}
	
	@Override
	public void onResponse(String response) {
		imageView.setTag(response);
	}
}
