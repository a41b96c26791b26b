package com.pribelor.magics.app;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.dratatec.basic.app.GlobalCacheListener;

/**
 * On low memory the pictures held in memory are dropped; they are read again from the disk cache.
 */
public class MyGlobalCacheListener implements GlobalCacheListener {

	@Override
	public void onLowMemory() {
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().clearMemoryCache();
		}
	}
}
