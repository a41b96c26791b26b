package com.evvarex.facemagices.presenter;

import android.content.Context;

import com.evvarex.facemagices.data.AnswerCache;

/**
 * The camera panel's group list kept from the last answer: load() hands it to the callback
 * (nothing when none was kept), cacheResponse keeps a new answer.
 */
public class MagicsPresenter {
	public interface Callback {
		void onCacheLoaded(String body);
	}

	private static final String KEY = "groups";
	private final Context context;
	private Callback callback;

	public MagicsPresenter(Context context) {
		this.context = context;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void load() {
		String body = AnswerCache.get(context, KEY);
		if (body != null && callback != null) {
			callback.onCacheLoaded(body);
		}
	}

	public void cacheResponse(String body) {
		AnswerCache.put(context, KEY, body);
	}
}
