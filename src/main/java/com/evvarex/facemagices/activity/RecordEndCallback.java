/*
 * Runs when the camera view reports that recording ended. It returns recordState to 0 and
 * publishes the video only when videoPath names an existing file.
 */
package com.evvarex.facemagices.activity;

import com.evvarex.facemagices.receiver.MagicsReceiver;
import com.evvarex.facemagices.utils.ToastUtils;

import java.io.File;

import org.wysaid.view.o;

/** The recording has ended: the video is the screen's output, and the host is told. */
final class RecordEndCallback implements o.EndRecordingCallback {
	private final FaceMagicCameraActivity activity;

	RecordEndCallback(FaceMagicCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void endRecordingOK() {
		// The reset comes first, so the recorder is idle again even when no file was written.
		activity.recordState = 0;
		if (activity.videoPath == null || !new File(activity.videoPath).isFile()) {
			return;
		}
		activity.outputPath = activity.videoPath;
		ToastUtils.show(activity, "视频已保存");
		RecordActionCallback.notifyHost(activity, MagicsReceiver.EVENT_VIDEO, activity.outputPath);
	}
}
