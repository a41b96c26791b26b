/*
 * Reads and writes a list of emoticons through ListCache under the name emoticon_store, with the
 * key set to null in the constructor; getEmoticons and saveEmoticons go straight to load and save.
 */
package com.pribelor.magics.store;

import android.content.Context;

import com.pribelor.magics.cache.ListCache;
import com.pribelor.magics.entity.Emoticon;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The user's own emoticons, kept per user.
 */
public class EmoticonStore extends ListCache<Emoticon> {

	public EmoticonStore(Context context) {
		super(context, "emoticon_store", new TypeToken<List<Emoticon>>() {
		}.getType());
		setKey(null);
	}

	public List<Emoticon> getEmoticons() {
		return load();
	}

	public boolean saveEmoticons(List<Emoticon> emoticons) {
		return save(emoticons);
	}
}
