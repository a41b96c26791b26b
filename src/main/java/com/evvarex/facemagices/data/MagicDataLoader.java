package com.evvarex.facemagices.data;

import android.content.Context;

/**
 * The category list kept from the last answer: load() hands it to the listener (nothing when no
 * answer was kept yet), saveCache keeps a new answer.
 */
public class MagicDataLoader {
	public interface OnLoadListener {
		void onCacheLoaded(String body);
	}

	private static final String KEY = "categories";
	private final Context context;
	private OnLoadListener loadListener;

	public MagicDataLoader(Context context) {
		this.context = context;
	}

	public void setLoadListener(OnLoadListener loadListener) {
		this.loadListener = loadListener;
	}

	public void load() {
		String body = AnswerCache.get(context, KEY);
		if (body != null && loadListener != null) {
			loadListener.onCacheLoaded(body);
		}
	}

	public void saveCache(String body) {
		AnswerCache.put(context, KEY, body);
	}
}
