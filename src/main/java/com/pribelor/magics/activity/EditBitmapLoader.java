/*
 * Loads an image for the edit screen and makes it circular. decode scales the file to the
 * request's width, keeps that bitmap in the inherited field, and returns what makeCircular makes
 * of it.
 */
package com.pribelor.magics.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.ImageRequest;

class EditBitmapLoader extends ImageRequest {
	final EditActivity activity;
	
	EditBitmapLoader(EditActivity paramEditActivity, String url, String path, View view, String endName, int size) {
		super(url, path, view, endName, size);
		this.activity = paramEditActivity;
	}
	@Override
	public Bitmap decode(String path, BitmapUtils bitmapUtils) {
		bitmap = bitmapUtils.decodeFileFixed(path, width);
		return bitmapUtils.makeCircular(bitmap);
	}	
	
}
