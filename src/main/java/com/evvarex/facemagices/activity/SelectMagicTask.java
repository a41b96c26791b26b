package com.evvarex.facemagices.activity;

import com.evvarex.facemagices.manager.MagicManager;
import com.evvarex.facemagices.model.MagicItem;

/**
 * Runs on the camera view's thread: the item picked in the panel (args[1]) becomes the sticker
 * when it has been downloaded; otherwise the preview goes without one.
 */
final class SelectMagicTask implements Runnable {
	private final FaceMagicCameraActivity activity;
	private final Object[] args;

	SelectMagicTask(FaceMagicCameraActivity activity, Object[] args) {
		this.activity = activity;
		this.args = args;
	}

	@Override
	public void run() {
		MagicItem picked = args.length > 1 && args[1] instanceof MagicItem ? (MagicItem) args[1] : null;
		MagicItem local = picked == null || picked.id == null ? null
				: MagicManager.getInstance().getDownloadedItems().get(String.valueOf(picked.id.hashCode()));
		if (local == null) {
			activity.cameraView.setTrackingProc(null);
		} else {
			new ApplyMagicItemTask(activity, local).run();
		}
	}
}
