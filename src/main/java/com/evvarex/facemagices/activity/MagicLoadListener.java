package com.evvarex.facemagices.activity;

import com.evvarex.facemagices.data.MagicDataLoader;
import com.evvarex.facemagices.utils.MagicParser;

/** Shows the categories kept from the last answer until the new answer comes. */
final class MagicLoadListener implements MagicDataLoader.OnLoadListener {
	private final MagicActivity activity;

	MagicLoadListener(MagicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCacheLoaded(String body) {
		activity.magicList.clear();
		activity.magicList.addAll(MagicParser.parseList(body));
		activity.setupAdapter();
	}
}
