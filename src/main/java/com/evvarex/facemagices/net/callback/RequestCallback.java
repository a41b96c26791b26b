package com.evvarex.facemagices.net.callback;

import com.evvarex.facemagices.net.entity.NetRequest;
import com.evvarex.facemagices.net.entity.NetResponse;

/** Hears the answers of MagicApi, on the main thread. */
public interface RequestCallback {
	void onMagicsLoaded(NetRequest request, NetResponse response);
}
