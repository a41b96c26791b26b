package com.evvarex.facemagices.activity;

import android.os.Bundle;

import com.evvarex.facemagices.model.MagicItem;
import com.evvarex.facemagices.utils.ToastUtils;

import org.wysaid.view.o;

/** When the camera is up, puts on the sticker the screen was opened with; tells when it could not open. */
final class CameraCreateCallback implements o.OnCreateCallback {
	private final FaceMagicCameraActivity activity;

	CameraCreateCallback(FaceMagicCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void createOver(boolean success) {
		if (!success) {
			ToastUtils.show(activity, "相机打开失败");
			return;
		}
		Bundle extras = activity.getIntent().getExtras();
		MagicItem item = extras == null ? null : (MagicItem) extras.getParcelable("extra:key");
		if (item != null) {
			activity.cameraView.queueEvent(new ApplyMagicItemTask(activity, item));
		}
	}
}
