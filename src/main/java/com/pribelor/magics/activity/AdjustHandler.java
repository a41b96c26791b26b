package com.pribelor.magics.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pribelor.magics.util.FaceDetectResult;
import com.pribelor.magics.view.face.FaceMakerView;

import org.wysaid.nativePort.CGEFaceTracker;

/**
 * Message 1, sent when the picture to adjust has loaded: once the face view has been laid out, the
 * picture goes into it and the eye, mouth and chin controls are placed on the face: on the CGE
 * tracker's landmarks, or where it finds none on the platform detector's face. The face's size
 * sets how far the picture is enlarged.
 */
class AdjustHandler extends Handler {
	final AdjustActivity activity;

	AdjustHandler(AdjustActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		Bitmap bitmap = AdjustActivity.sourceBitmap;
		if (msg.what != 1 || bitmap == null || !activity.isFirstLoad || activity.isFinishing()) {
			return;
		}
		if (activity.faceMakerView.getMeasuredHeight() == 0) {
			sendEmptyMessageDelayed(1, 50);
			return;
		}
		activity.isFirstLoad = false;
		CGEFaceTracker tracker = CGEFaceTracker.createFaceTracker();
		org.wysaid.nativePort.d landmarks = tracker.detectFaceWithSimpleResult(bitmap, false);
		tracker.release();
		if (landmarks != null) {
			FaceMakerView.setEnlargeSize(activity.computeLandmarkScale(landmarks));
			activity.faceMakerView.setPhotoBmp(bitmap);
			activity.applyLandmarks(landmarks);
		} else {
			FaceDetectResult faces = activity.detectFace(bitmap);
			FaceMakerView.setEnlargeSize(activity.computeFaceScale(faces));
			activity.faceMakerView.setPhotoBmp(bitmap);
			activity.applyDetectedFace(faces);
		}
		activity.faceMakerView.invalidate();
	}
}
