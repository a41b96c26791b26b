/*
 * Gives the record filter switch its icon for each state, read from the app's assets; a missing
 * picture yields null.
 */
package com.evvarex.facemagices.toggle;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;

import com.evvarex.facemagices.utils.AssetUtils;

/** The record filter switch's icons. */
public class RecordFilterToggle implements Toggle {
	private final FragmentActivity activity;

	public RecordFilterToggle(FragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public Drawable icon(boolean on) {
		// The picture is read from the assets again on each call, with no caching.
		return AssetUtils.loadDrawable(activity, on ? "record_filter_on_ic.png" : "record_filter_off_ic.png");
	}
}
