/*
 * Keeps the picked contents through ListCache under used_content_store; add reads the whole list,
 * drops earlier entries with the same id, puts the new one first and saves again.
 */
package com.pribelor.magics.store;

import android.content.Context;

import com.pribelor.magics.cache.ListCache;
import com.pribelor.magics.entity.MagicsSubContent;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Contents the user picked, the latest pick first; picking one again moves it to the front.
 */
public class UsedContentStore extends ListCache<MagicsSubContent> {

	public UsedContentStore(Context context) {
		super(context, "used_content_store", new TypeToken<List<MagicsSubContent>>() {
		}.getType());
	}

	public List<MagicsSubContent> getAll() {
		return load();
	}

	/**
	 * Synchronized so two adds on this instance cannot both load the old list and overwrite each
	 * other's save.
	 */
	public synchronized boolean add(MagicsSubContent content) {
		List<MagicsSubContent> contents = load();
		if (contents == null) {
			contents = new ArrayList<MagicsSubContent>();
		}
		for (Iterator<MagicsSubContent> it = contents.iterator(); it.hasNext();) {
			MagicsSubContent used = it.next();
			// Matches by non-null id only, so content whose id is null is added without removing
			// anything. Example: [A, B, C] plus B gives [B, A, C].
			if (used.id != null && used.id.equals(content.id)) {
				it.remove();
			}
		}
		contents.add(0, content);
		return save(contents);
	}
}
