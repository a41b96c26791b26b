/*
 * Image request for the login screen. It decodes the file at path s with the request's width and
 * then makes the bitmap circular through BitmapUtils. The result is stored in the inherited bitmap
 * field before it is returned.
 */
package com.pribelor.magics.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.ImageRequest;

class LoginBitmapLoader extends ImageRequest {
	final LoginActivity activity;

	LoginBitmapLoader(LoginActivity loginactivity, String s, String s1, View view, String s2, int i) {
		super(s, s1, view, s2, i);
		activity = loginactivity;
	}

	@Override
	public Bitmap loadBitmap(String s, BitmapUtils bitmaputils) {
		bitmap = bitmaputils.decodeFileFixed(s, width);
		bitmap = bitmaputils.makeCircular(bitmap);
		return bitmap;
	}
}
