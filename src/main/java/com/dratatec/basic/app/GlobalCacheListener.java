package com.dratatec.basic.app;

/**
 * Told by BasicApplication when the system runs low on memory, so the app can drop the caches it
 * can rebuild.
 */
public interface GlobalCacheListener
{
	public void onLowMemory();
}
