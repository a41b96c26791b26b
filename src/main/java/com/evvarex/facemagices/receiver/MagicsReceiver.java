package com.evvarex.facemagices.receiver;

import android.content.BroadcastReceiver;

/**
 * The host app's receiver of the module's broadcast (registered through MagicsLauncher): the
 * intent carries EXTRA_EVENT (EVENT_PICTURE, EVENT_VIDEO with EXTRA_PATH, the saved file; or the
 * code of a screen that closed).
 */
public abstract class MagicsReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.evvarex.facemagices.action.MAGICS";
	public static final String EXTRA_EVENT = "extra:event";
	public static final String EXTRA_PATH = "extra:path";
	public static final int EVENT_PICTURE = 1;
	public static final int EVENT_VIDEO = 2;
}
