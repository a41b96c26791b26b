package com.evvarex.facemagices.utils;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;

import java.io.IOException;
import java.io.InputStream;

/** Loads a picture from the app's assets; null when the asset is not there. */
public final class AssetUtils {
	private AssetUtils() {
	}

	public static Drawable loadDrawable(FragmentActivity activity, String name) {
		InputStream in = null;
		try {
			in = activity.getAssets().open(name);
			return Drawable.createFromStream(in, name);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
