package com.pribelor.magics.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.GifRequest;

class LoginBitmapLoader extends GifRequest {
	final LoginActivity activity;

	LoginBitmapLoader(LoginActivity loginactivity, String s, String s1, View view, String s2, int i) {
		super(s, s1, view, s2, i);
		activity = loginactivity;
	}

	@Override
	public Bitmap loadBitmap(String s, BitmapUtils bitmaputils) {
		bitmap = bitmaputils.decodeFileFixed(s, maxSize);
		bitmap = bitmaputils.makeCircular(bitmap);
		return bitmap;
	}
}
