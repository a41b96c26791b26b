/*
 * Runnable posted by AudioRecorder.recordFor that ends the recording once the delay passes.
 */
package com.pribelor.magics.audio;

class RecordStopTask implements Runnable {
	final AudioRecorder recorder;

	RecordStopTask(AudioRecorder audioRecorder) {
		recorder = audioRecorder;
	}

	@Override
	public void run() {
		recorder.stop();
	}
}
