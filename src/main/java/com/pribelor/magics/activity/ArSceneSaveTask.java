package com.pribelor.magics.activity;

import com.dratatec.basic.util.Task;

class ArSceneSaveTask extends Task {

	final ArSceneEditActivity host;
	
	ArSceneSaveTask(ArSceneEditActivity host, Object... params) {
		super(params);
		this.host = host;
	}
	
	/**
	 * With hue enabled, reapplies adjustments at the current progress; otherwise applies hue. In
	 * both cases the preview then gets userPhoto.
	 */
	@Override
	public void execute(Object... params) {
		if (host.hueEnable) {
			host.applyAdjustments(host.currentProgress);
			host.previewView.setImage(host.userPhoto,true);
		} else {
			host.applyHue();
			host.previewView.setImage(host.userPhoto,true);
		}
	}
}
