package com.evvarex.facemagices.data;

import android.content.Context;
import android.content.SharedPreferences;

/** The last answers of the face-magic requests, kept in the module's preferences by key. */
public final class AnswerCache {
	private static final String PREFS = "facemagic_cache";

	private AnswerCache() {
	}

	public static String get(Context context, String key) {
		return prefs(context).getString(key, null);
	}

	public static void put(Context context, String key, String body) {
		prefs(context).edit().putString(key, body).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
