package com.evvarex.facemagices.presenter;

import android.content.Context;

import com.evvarex.facemagices.data.AnswerCache;

/**
 * The item list of one sticker package kept from the last answer: load() hands it to the
 * callback (nothing when none was kept), saveResponse keeps a new answer.
 */
public class StickerPackagePresenter {
	public interface Callback {
		void onCacheLoaded(String body);
	}

	public String packageId;
	private final Context context;
	private Callback callback;

	public StickerPackagePresenter(Context context) {
		this.context = context;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void load() {
		String body = AnswerCache.get(context, "package:" + packageId);
		if (body != null && callback != null) {
			callback.onCacheLoaded(body);
		}
	}

	public void saveResponse(String body) {
		AnswerCache.put(context, "package:" + packageId, body);
	}
}
