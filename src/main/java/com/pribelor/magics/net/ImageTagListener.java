package com.pribelor.magics.net;

import android.view.View;

import com.a.a.x;

final class ImageTagListener implements x<String> {
	final View tagView;
	
	ImageTagListener(View view) {
		this.tagView = view;
	}

	@Override
	public void a(String response) {
		tagView.setTag(response);
	}

}
