/*
 * Keeps one shared MediaPlayer wrapper that plays audio files on the music stream. The first
 * getInstance call creates it and raises the music volume to three quarters of the maximum when
 * the current volume is lower. play checks the file, then prepare releases any old player, opens
 * the file on a new one and queues asynchronous preparation. PreparedListener then starts playback
 * and sets playState to 1, and stop resets it to 0. A completion listener must be set before
 * prepare, because prepare attaches it only when creating the new player.
 */
package com.pribelor.magics.audio;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.dratatec.basic.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AudioPlayer {
	MediaPlayer mediaPlayer;
	int playState = 0;
	private MediaPlayer.OnCompletionListener completionListener;
	private MediaPlayer.OnPreparedListener preparedListener;

	private AudioPlayer() {
		preparedListener = new PreparedListener(this);
	}

	public static AudioPlayer getInstance(BaseActivity activity) {
		if (instance == null) {
			instance = new AudioPlayer();
			RaiseVolume((Activity) activity);
		}

		return instance;
	}

	/**
	 * Example: a maximum of 15 gives 11.25, truncated to 11. A current volume of 10 is raised to
	 * 11, while a volume of 12 is left alone.
	 */
	private static void RaiseVolume(Activity act) {
		AudioManager audioManager = (AudioManager) act.getSystemService(Context.AUDIO_SERVICE);
		int am = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float rate = 0.75f;
		int desired = (int) (am * rate);
		int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (am * rate > current)
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, desired, 0);
	}

	/**
	 * Only a playing player is released here. One still preparing or already finished stays held
	 * until the next prepare replaces it.
	 */
	public void stop() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			mediaPlayer.release();
			mediaPlayer = null;
			playState = 0;
		}
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
		completionListener = onCompletionListener;
	}

	public void play(String path) throws Exception {
		if (path == null || !new File(path).exists()) {
			throw new Exception("file not find " + path);
		}

		if (!prepare(path)) {
			playState = 0;
			throw new Exception("play error");
		}
	}

	/**
	 * True means asynchronous preparation is queued; PreparedListener starts playback later. The
	 * old player, if any, is released first.
	 */
	public boolean prepare(String path) {
		boolean mPlaying = false;
		try {
			if (mediaPlayer != null) {
				try {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				mediaPlayer.release();
				mediaPlayer = null;
			}
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(completionListener);
			mediaPlayer.reset();
			FileInputStream fis = new FileInputStream(path);
			try {
				mediaPlayer.setDataSource(fis.getFD());
			} finally {
				fis.close();
			}
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			mediaPlayer.setOnPreparedListener(preparedListener);
			mediaPlayer.prepareAsync();

			mPlaying = true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return mPlaying;
	}

	private static AudioPlayer instance;
}
