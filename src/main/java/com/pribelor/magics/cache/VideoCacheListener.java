package com.pribelor.magics.cache;

/**
 * Told on the main thread when VideoCacheManager has a remote video on disk or could not get it.
 */
public interface VideoCacheListener {
	void onCached(String url, String path);

	void onCacheFailed(String url);
}
