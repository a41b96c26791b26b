/*
 * Shows a short toast; showToast passes straight through to show, so both behave the same.
 */
package com.evvarex.facemagices.utils;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {
	private ToastUtils() {
	}

	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text) {
		show(context, text);
	}
}
