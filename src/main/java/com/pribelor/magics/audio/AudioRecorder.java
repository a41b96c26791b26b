/*
 * Records microphone audio as AAC in an MPEG-4 file under the audio cache directory, through one
 * shared instance. start cancels a pending timed stop, ends any recording in progress without a
 * callback, and begins a new file. recordFor also schedules stop on a Handler of the calling
 * thread. stop releases the recorder, reports the saved path or an error when a recording was
 * active, and returns state to 0.
 */
package com.pribelor.magics.audio;

import android.media.MediaRecorder;
import android.os.Handler;

import com.pribelor.magics.R;
import com.pribelor.magics.app.Constant;
import com.dratatec.basic.BaseActivity;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {
	private static AudioRecorder instance;
	private BaseActivity activity;
	private MediaRecorder recorder;
	private String filePath;
	private String fileName;
	private RecordCallback callback;
	// 0 = idle, 1 = recording
	private int state = 0;
	private Handler stopHandler;
	private RecordStopTask stopTask;

	private AudioRecorder(BaseActivity fragmentActivity) {
		activity = fragmentActivity;
	}

	/**
	 * The activity from the first call is kept; activities passed in later calls are ignored.
	 */
	public static AudioRecorder getInstance(BaseActivity activity) {
		if (instance == null) {
			instance = new AudioRecorder(activity);
		}

		return instance;
	}

	public int getState() {
		return state;
	}

	public void recordFor(long millis) throws IOException {
		start();
		Handler ht = new Handler();
		RecordStopTask task = new RecordStopTask(this);
		stopHandler = ht;
		stopTask = task;
		ht.postDelayed(task, millis);
	}

	public void setCallback(RecordCallback callback) {
		this.callback = callback;
	}

	public void start() throws IOException {
		// Each file is named with the current milliseconds followed by _htsound.aac.
		String mark = System.currentTimeMillis() + "_ht";
		// Cancelled so that an earlier timed stop cannot end this new recording.
		if (stopHandler != null && stopTask != null) {
			stopHandler.removeCallbacks(stopTask);
			stopHandler = null;
			stopTask = null;
		}

		if (state == 1) {
			try {
				recorder.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
		}

		recorder = new MediaRecorder();
		recorder.reset();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		File audioF = new File(Constant.AUDIO_CACHE_PATH);
		if (!audioF.isDirectory()) {
			audioF.mkdirs();
		}

		File file = new File(Constant.AUDIO_CACHE_PATH + "/" + mark + "sound.aac");
		file.createNewFile();
		fileName = file.getName();
		filePath = file.getAbsolutePath();
		recorder.setOutputFile(file.getAbsolutePath());
		recorder.prepare();
		recorder.start();
		state = 1;
	}

	public void stop() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
		}
		// A second stop, including a timed one firing after a manual stop, finds state 0 and
		// reports nothing.
		if (state != 0 && callback != null) {
			if (new File(filePath).exists()) {
				callback.onRecordSaved(filePath);
			} else {
				callback.onRecordError(activity.getString(R.string.record_error));
			}
		}
		filePath = null;
		fileName = null;
		state = 0;
	}
}
