package com.pribelor.magics.adapter;

import android.app.Activity;

/**
 * Grid of the user's gif faces, shown as FaceAdapter shows faces.
 */
public class GifAdapter extends FaceAdapter {

	public GifAdapter(Activity activity) {
		super(activity);
	}
}
