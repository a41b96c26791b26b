package com.pribelor.magics.activity;

import com.dratatec.basic.util.Task;

class ArSceneSaveTask extends Task {

	final ArSceneEditActivity host;
	
	ArSceneSaveTask(ArSceneEditActivity host, Object... params) {
		super(params);
		this.host = host;
	}
	
	/**
	 * With a face found, reapplies adjustments at the brightness progress; otherwise applies hue. In
	 * both cases the preview then gets userPhoto.
	 */
	@Override
	public void execute(Object... params) {
		if (host.enabled) {
			host.applyAdjustments(host.brightnessProgress);
			host.previewView.setUserPhotoWithFlag(host.userPhoto,true);
		} else {
			host.applyHue();
			host.previewView.setUserPhotoWithFlag(host.userPhoto,true);
		}
	}
}
