package com.evvarex.facemagices.utils;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.evvarex.facemagices.receiver.MagicsReceiver;

/** Tells the host app, through the module's broadcast, that a face-magic screen has closed. */
public final class ActivityUtils {
	private ActivityUtils() {
	}

	public static void onActivityDestroyed(FragmentActivity activity, int event) {
		Intent intent = new Intent(MagicsReceiver.ACTION);
		intent.putExtra(MagicsReceiver.EXTRA_EVENT, event);
		activity.sendBroadcast(intent);
	}
}
