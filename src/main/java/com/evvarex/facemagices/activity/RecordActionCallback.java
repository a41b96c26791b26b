/*
 * Handles the record button's tap and hold for the camera screen. It writes outputPath, videoPath
 * and recordState on the activity, and the end and progress callbacks read and change the same
 * fields. Results reach the host app through the broadcast built by notifyHost, which
 * RecordEndCallback also uses.
 */
package com.evvarex.facemagices.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.evvarex.facemagices.manager.MagicManager;
import com.evvarex.facemagices.receiver.MagicsReceiver;
import com.evvarex.facemagices.touch.RecordTouchListener;
import com.evvarex.facemagices.utils.ToastUtils;

import java.io.File;

import org.wysaid.view.n;
import org.wysaid.view.o;

/**
 * The record button: a tap saves a picture of the preview (with its sticker) and tells the host;
 * holding it records a video into the module's folder (recordState 1 while recording, 2 while
 * it ends), which ends when the button is let go.
 */
final class RecordActionCallback implements RecordTouchListener.OnRecordListener {
	private final FaceMagicCameraActivity activity;

	RecordActionCallback(FaceMagicCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTakePicture() {
		activity.cameraView.takeShot(new n() {
			@Override
			public void takePictureOK(Bitmap bitmap) {
				// A null bitmap means the shot failed, so nothing is kept or broadcast.
				if (bitmap == null) {
					ToastUtils.show(activity, "拍照失败");
					return;
				}
				activity.outputPath = org.wysaid.b.c.a(bitmap);
				ToastUtils.show(activity, "照片已保存");
				notifyHost(activity, MagicsReceiver.EVENT_PICTURE, activity.outputPath);
			}
		});
	}

	@Override
	public void onRecordStart() {
		// Only an idle recorder (state 0) starts, so a hold during recording or ending does
		// nothing.
		if (activity.recordState != 0) {
			return;
		}
		activity.recordState = 1;
		// The current millisecond time names the file, which keeps successive recordings apart.
		activity.videoPath = new File(MagicManager.getMagicDir(), System.currentTimeMillis() + ".mp4").getPath();
		activity.videoRecordButton.setVisibility(View.INVISIBLE);
		activity.recordProgressView.setVisibility(View.VISIBLE);
		activity.recordProgressView.start();
		activity.cameraView.startRecording(activity.videoPath, new o.StartRecordingCallback() {
			@Override
			public void startRecordingOver(boolean success) {
				if (!success) {
					ToastUtils.show(activity, "录制失败");
					// A failed start moves to state 2 and ends the same way a normal stop does.
					activity.recordState = 2;
					FaceMagicCameraActivity.finishRecording(activity);
				}
			}
		});
	}

	@Override
	public void onRecordStop() {
		// Only a recording in progress stops. After a failed start or an earlier stop the state is
		// already 2, so this does nothing.
		if (activity.recordState == 1) {
			activity.recordState = 2;
			FaceMagicCameraActivity.finishRecording(activity);
		}
	}

	static void notifyHost(FaceMagicCameraActivity activity, int event, String path) {
		Intent intent = new Intent(MagicsReceiver.ACTION);
		intent.putExtra(MagicsReceiver.EXTRA_EVENT, event);
		intent.putExtra(MagicsReceiver.EXTRA_PATH, path);
		activity.sendBroadcast(intent);
	}
}
