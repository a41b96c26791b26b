/*
 * Persists a list of EmojiFace as JSON, kept apart from FaceCache by its file name.
 */
package com.pribelor.magics.cache;

import android.content.Context;

import com.pribelor.magics.entity.EmojiFace;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gifs the user made, kept per user.
 */
public class GifCache extends ListCache<EmojiFace> {

	public GifCache(Context context) {
		// The anonymous TypeToken keeps the element type for Gson.
		super(context, "gif_cache", new TypeToken<List<EmojiFace>>() {
		}.getType());
	}
}
