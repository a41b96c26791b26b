package com.evvarex.facemagices.launcher;

import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;

import com.evvarex.facemagices.activity.MagicActivity;
import com.evvarex.facemagices.receiver.MagicsReceiver;

/** The host app's entry to the face-magic module. */
public final class MagicsLauncher {
	private MagicsLauncher() {
	}

	/** Opens the sticker categories. */
	public static void launch(FragmentActivity activity) {
		activity.startActivity(new Intent(activity, MagicActivity.class));
	}

	/** Registers the host's receiver for the module's broadcast; the host unregisters it. */
	public static void registerReceiver(FragmentActivity activity, MagicsReceiver receiver) {
		activity.registerReceiver(receiver, new IntentFilter(MagicsReceiver.ACTION));
	}
}
