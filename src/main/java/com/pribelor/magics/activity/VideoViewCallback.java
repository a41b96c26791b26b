package com.pribelor.magics.activity;

import android.media.MediaPlayer;

import com.evvarex.video.UniversalVideoView;

/**
 * Told by VideoPlayerActivity's video view when the video plays: the loading indicator goes.
 */
class VideoViewCallback implements UniversalVideoView.VideoViewCallback {
	final VideoPlayerActivity activity;

	VideoViewCallback(VideoPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart(MediaPlayer mp) {
		activity.hideLoading();
	}
}
