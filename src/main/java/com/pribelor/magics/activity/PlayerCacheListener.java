package com.pribelor.magics.activity;

import com.pribelor.magics.R;
import com.pribelor.magics.cache.VideoCacheListener;

/**
 * Plays a remote video once VideoCacheManager has it on disk; the local copy is then the path
 * that is played, saved and released.
 */
class PlayerCacheListener implements VideoCacheListener {
	final VideoPlayerActivity activity;

	PlayerCacheListener(VideoPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCached(String url, String path) {
		activity.videoPath = path;
		activity.loadVideo(path);
	}

	@Override
	public void onCacheFailed(String url) {
		activity.showShort(activity.getString(R.string.data_loading_error_text));
	}
}
