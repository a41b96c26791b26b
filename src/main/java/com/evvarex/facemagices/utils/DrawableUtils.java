/*
 * Another entry to AssetUtils.loadDrawable: reads an asset picture by name, or gives null when it
 * cannot be opened.
 */
package com.evvarex.facemagices.utils;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;

public final class DrawableUtils {
	private DrawableUtils() {
	}

	public static Drawable loadAssetDrawable(FragmentActivity activity, String name) {
		return AssetUtils.loadDrawable(activity, name);
	}
}
