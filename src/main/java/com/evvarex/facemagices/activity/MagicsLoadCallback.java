package com.evvarex.facemagices.activity;

import com.evvarex.facemagices.presenter.MagicsPresenter;
import com.evvarex.facemagices.utils.JsonUtils;

/** Fills the panel's groups from the last answer until the new answer comes. */
final class MagicsLoadCallback implements MagicsPresenter.Callback {
	private final FaceMagicCameraActivity activity;

	MagicsLoadCallback(FaceMagicCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCacheLoaded(String body) {
		activity.magicItems.clear();
		activity.magicItems.addAll(JsonUtils.parseMagicGroups(body));
	}
}
