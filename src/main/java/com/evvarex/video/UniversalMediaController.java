/*
 * Has no buttons of its own; it only toggles playback of the video view that
 * UniversalVideoView.setMediaController hands it.
 */
package com.evvarex.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/** The controls over a UniversalVideoView: a tap pauses a playing video and starts a paused one. */
public class UniversalMediaController extends FrameLayout {
	private UniversalVideoView videoView;

	public UniversalMediaController(Context context) {
		this(context, null);
	}

	public UniversalMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void setVideoView(UniversalVideoView videoView) {
		this.videoView = videoView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && videoView != null) {
			if (videoView.isPlaying()) {
				videoView.pause();
			} else {
				videoView.start();
			}
			return true;
		}
		// Taking ACTION_DOWN is needed for the view to receive the later ACTION_UP; without a
		// video view the up goes to FrameLayout's own handling.
		return event.getAction() == MotionEvent.ACTION_DOWN || super.onTouchEvent(event);
	}
}
