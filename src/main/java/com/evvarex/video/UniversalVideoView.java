/*
 * The MediaPlayer's life follows the view: setVideoPath replaces it, the surface callbacks attach
 * and detach its display, and leaving the window releases it. The flags prepared and
 * startWhenPrepared carry a start() asked for during asynchronous preparation over to onPrepared.
 */
package com.evvarex.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * A video view playing through android.media.MediaPlayer: setVideoPath opens the video (a path
 * or URI, as Uri.parse reads it), start() starts it (at once or when it is prepared), pause()
 * pauses it. The callback hears the start; the media controller, if any, is told the view.
 */
public class UniversalVideoView extends SurfaceView implements SurfaceHolder.Callback {
	public interface VideoViewCallback {
		void onStart(MediaPlayer mediaPlayer);
	}

	/**
	 * Null before setVideoPath, after a failed open and after detaching; the methods that use it
	 * check for null first.
	 */
	private MediaPlayer player;
	/**
	 * Set by onPrepared and cleared by setVideoPath; pause and isPlaying check it because
	 * MediaPlayer calls before preparation are not valid.
	 */
	private boolean prepared;
	private boolean startWhenPrepared;
	private UniversalMediaController mediaController;
	private VideoViewCallback videoViewCallback;

	public UniversalVideoView(Context context) {
		this(context, null);
	}

	public UniversalVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registers for surface events so the player gets its display once the surface exists.
		getHolder().addCallback(this);
	}

	public void setMediaController(UniversalMediaController mediaController) {
		this.mediaController = mediaController;
		if (mediaController != null) {
			mediaController.setVideoView(this);
		}
	}

	public void setVideoViewCallback(VideoViewCallback videoViewCallback) {
		this.videoViewCallback = videoViewCallback;
	}

	public void setVideoPath(String path) {
		// The previous player is released before a new one is made, so only one is held at a time.
		release();
		prepared = false;
		player = new MediaPlayer();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				if (startWhenPrepared) {
					start();
				}
			}
		});
		try {
			player.setDataSource(getContext(), Uri.parse(path));
			// The surface may not exist yet; surfaceCreated then attaches the display.
			if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
				player.setDisplay(getHolder());
			}
			// Returns at once; onPrepared later sets prepared and runs a start asked for in the
			// meantime.
			player.prepareAsync();
		} catch (IOException e) {
			Log.e("UniversalVideoView", "Unable to open video: " + path, e);
			// After a failure the player is null, so start, pause and isPlaying do nothing until
			// another setVideoPath.
			release();
		} catch (IllegalStateException e) {
			Log.e("UniversalVideoView", "Unable to open video: " + path, e);
			release();
		}
	}

	/** Starts the video, or starts it once it is prepared. */
	public void start() {
		if (player == null) {
			return;
		}
		if (!prepared) {
			// onPrepared calls start again when this flag is set.
			startWhenPrepared = true;
			return;
		}
		// Cleared so a later onPrepared does not start the video a second time.
		startWhenPrepared = false;
		player.start();
		if (videoViewCallback != null) {
			videoViewCallback.onStart(player);
		}
	}

	/** Pauses the video. */
	public void pause() {
		// Also cancels a start still waiting for preparation.
		startWhenPrepared = false;
		if (player != null && prepared && player.isPlaying()) {
			player.pause();
		}
	}

	public boolean isPlaying() {
		return player != null && prepared && player.isPlaying();
	}

	private void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (player != null) {
			player.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (player != null) {
			// The surface is gone, so the display is detached while the player is kept for a new
			// surface.
			player.setDisplay(null);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Frees the player when the view leaves the window; playing again needs a new
		// setVideoPath.
		release();
		super.onDetachedFromWindow();
	}
}
