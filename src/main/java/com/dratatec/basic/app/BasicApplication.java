package com.dratatec.basic.app;

import android.app.Application;

import com.dratatec.basic.common.AppConfig;

/**
 * Base of the app's Application: holds the process-wide client cache (the signed-in user) and
 * hands low-memory calls to the global cache listener.
 */
public abstract class BasicApplication extends Application
{
	/** The process-wide client cache; the app keeps its signed-in user here. */
	public static Object CLIENT_CACHE;

	private static GlobalCacheListener globalCacheListener;

	public static void setGlobalCacheListener(GlobalCacheListener listener)
	{
		globalCacheListener = listener;
	}

	public static void setModeToDebug(boolean debug)
	{
		AppConfig.setModeToDebug(debug);
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		GlobalCacheListener listener = globalCacheListener;
		if (listener != null)
		{
			listener.onLowMemory();
		}
	}
}
