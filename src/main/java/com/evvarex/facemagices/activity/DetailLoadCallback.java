package com.evvarex.facemagices.activity;

import com.evvarex.facemagices.presenter.StickerPackagePresenter;
import com.evvarex.facemagices.utils.JsonUtils;

/** Shows the package's items kept from the last answer until the new answer comes. */
final class DetailLoadCallback implements StickerPackagePresenter.Callback {
	private final DetailActivity activity;

	DetailLoadCallback(DetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCacheLoaded(String body) {
		activity.items.clear();
		activity.items.addAll(JsonUtils.parseMagicItems(body));
		activity.magicAdapter.setData(activity.items);
	}
}
