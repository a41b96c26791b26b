package com.evvarex.facemagices.api;

import android.os.Handler;
import android.os.Looper;

import com.evvarex.facemagices.net.callback.RequestCallback;
import com.evvarex.facemagices.net.entity.NetRequest;
import com.evvarex.facemagices.net.entity.NetResponse;
import com.evvarex.facemagices.net.http.MagicRequest;
import com.evvarex.facemagices.net.http.MagicResponse;

/**
 * The face-magic service's group, package and item requests. Each runs on a thread of its own
 * and its answer goes to the callback on the main thread, with the request type that was set
 * when the request was made.
 */
public class MagicApi {
	private final Handler main = new Handler(Looper.getMainLooper());
	private RequestCallback callback;
	private int requestType;

	public void setCallback(RequestCallback callback) {
		this.callback = callback;
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	/** The magic groups of the camera's panel. */
	public void request() {
		send("GET", MagicRequest.API + "groups");
	}

	/** The items of a sticker package. */
	public void request(String packageId) {
		send("GET", MagicRequest.API + "packages/" + packageId + "/items");
	}

	/** Reports that an item is being downloaded. */
	public void requestItem(String itemId) {
		send("POST", MagicRequest.API + "items/" + itemId + "/download");
	}

	private void send(final String method, final String url) {
		final NetRequest request = new NetRequest(requestType, url);
		new Thread("magic-api") {
			@Override
			public void run() {
				MagicResponse answer = new MagicRequest(method, url).execute();
				final NetResponse response = new NetResponse(answer.isSuccessful(), answer.body);
				main.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onMagicsLoaded(request, response);
						}
					}
				});
			}
		}.start();
	}
}
