package com.evvarex.facemagices.helper;

import android.os.Handler;
import android.os.Looper;

import com.evvarex.facemagices.net.callback.MagicListCallback;
import com.evvarex.facemagices.net.http.MagicRequest;
import com.evvarex.facemagices.net.http.MagicResponse;

/** Requests the category list on a thread of its own; the answer goes to the callback on the main thread. */
public class SetupHelper {
	private MagicListCallback callback;

	public void setCallback(MagicListCallback callback) {
		this.callback = callback;
	}

	public void execute() {
		final MagicRequest request = new MagicRequest("GET", MagicRequest.API + "categories");
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread("magic-setup") {
			@Override
			public void run() {
				final MagicResponse response = request.execute();
				main.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onMagicListLoaded(request, response);
						}
					}
				});
			}
		}.start();
	}
}
