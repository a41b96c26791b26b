/*
 * Persists a list of EmojiFace as JSON through ListCache, one file per user.
 */
package com.pribelor.magics.cache;

import android.content.Context;

import com.pribelor.magics.entity.EmojiFace;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Faces the user made, kept per user.
 */
public class FaceCache extends ListCache<EmojiFace> {

	public FaceCache(Context context) {
		// The anonymous TypeToken keeps List<EmojiFace> for Gson.
		super(context, "face_cache", new TypeToken<List<EmojiFace>>() {
		}.getType());
	}
}
