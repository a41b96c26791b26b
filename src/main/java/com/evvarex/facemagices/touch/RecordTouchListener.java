package com.evvarex.facemagices.touch;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * The record button's touches: a short tap takes a picture; holding it starts a recording,
 * which ends when it is let go.
 */
public class RecordTouchListener implements View.OnTouchListener {
	public interface OnRecordListener {
		void onTakePicture();

		void onRecordStart();

		void onRecordStop();
	}

	/** How long the button is held before recording starts, in milliseconds. */
	public static final int LONG_PRESS = 500;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnRecordListener onRecordListener;
	private boolean recording;

	private final Runnable startRecording = new Runnable() {
		@Override
		public void run() {
			recording = true;
			if (onRecordListener != null) {
				onRecordListener.onRecordStart();
			}
		}
	};

	public void setOnRecordListener(OnRecordListener onRecordListener) {
		this.onRecordListener = onRecordListener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			recording = false;
			handler.postDelayed(startRecording, LONG_PRESS);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			handler.removeCallbacks(startRecording);
			if (recording) {
				recording = false;
				if (onRecordListener != null) {
					onRecordListener.onRecordStop();
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP && onRecordListener != null) {
				onRecordListener.onTakePicture();
			}
			return true;
		default:
			return true;
		}
	}
}
