package com.pribelor.magics.adapter;

import android.app.Activity;

/**
 * Grid of the often used stickers, shown as MagicsDetailAdapter shows a sticker group.
 */
public class OftenUseAdapter extends MagicsDetailAdapter {

	public OftenUseAdapter(Activity activity) {
		super(activity);
	}
}
