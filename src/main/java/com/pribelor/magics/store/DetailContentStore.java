/*
 * Keeps sticker group contents through ListCache under the name detail_content_store. The key
 * starts as null and setGroupId sets it; getAll and saveAll go straight to load and save.
 */
package com.pribelor.magics.store;

import android.content.Context;

import com.pribelor.magics.cache.ListCache;
import com.pribelor.magics.entity.MagicsSubContent;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Contents of one sticker group, kept per group id.
 */
public class DetailContentStore extends ListCache<MagicsSubContent> {

	public DetailContentStore(Context context) {
		super(context, "detail_content_store", new TypeToken<List<MagicsSubContent>>() {
		}.getType());
		setKey(null);
	}

	public void setGroupId(String groupId) {
		setKey(groupId);
	}

	public List<MagicsSubContent> getAll() {
		return load();
	}

	public boolean saveAll(List<MagicsSubContent> contents) {
		return save(contents);
	}
}
