package com.pribelor.magics.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers to whom a friend request was sent, so the button keeps its waiting state.
 */
public class FriendRequestCache {
	private final SharedPreferences preferences;
	private String userId;

	public FriendRequestCache(Context context) {
		preferences = context.getSharedPreferences("friend_request_cache", Context.MODE_PRIVATE);
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean isRequested() {
		return userId != null && preferences.getBoolean(userId, false);
	}

	public void saveRequest(String id) {
		preferences.edit().putBoolean(id, true).commit();
	}
}
