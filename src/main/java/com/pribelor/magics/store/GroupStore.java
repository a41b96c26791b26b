/*
 * Reads and writes the sticker groups through ListCache under the name group_store; the TypeToken
 * gives Gson the element type, and getAll and saveAll call load and save.
 */
package com.pribelor.magics.store;

import android.content.Context;

import com.pribelor.magics.cache.ListCache;
import com.pribelor.magics.entity.MagicsGroup;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The sticker groups last received.
 */
public class GroupStore extends ListCache<MagicsGroup> {

	public GroupStore(Context context) {
		super(context, "group_store", new TypeToken<List<MagicsGroup>>() {
		}.getType());
	}

	public List<MagicsGroup> getAll() {
		return load();
	}

	public boolean saveAll(List<MagicsGroup> groups) {
		return save(groups);
	}
}
