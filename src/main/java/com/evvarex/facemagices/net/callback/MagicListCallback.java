package com.evvarex.facemagices.net.callback;

import com.evvarex.facemagices.net.http.MagicRequest;
import com.evvarex.facemagices.net.http.MagicResponse;

/** Hears the category list answer of SetupHelper, on the main thread. */
public interface MagicListCallback {
	void onMagicListLoaded(MagicRequest request, MagicResponse result);
}
