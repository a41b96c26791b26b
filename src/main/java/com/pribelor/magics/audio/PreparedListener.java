/*
 * Starts the shared player's current MediaPlayer when asynchronous preparation completes and sets
 * playState to 1, unless it was released or is already playing.
 */
package com.pribelor.magics.audio;

import android.media.MediaPlayer;

class PreparedListener implements MediaPlayer.OnPreparedListener {
	final AudioPlayer player;

	PreparedListener(AudioPlayer player2) {
		player = player2;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (player.mediaPlayer != null && !player.mediaPlayer.isPlaying()) {
			player.mediaPlayer.start();
			player.playState = 1;
		}
	}
}
