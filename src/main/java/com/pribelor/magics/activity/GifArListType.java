package com.pribelor.magics.activity;

import com.pribelor.magics.entity.GifArBean;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson TypeToken subclass whose getType() yields List<GifArBean>, for deserializing a JSON array
 * of GIF AR items.
 */
class GifArListType extends TypeToken<List<GifArBean>> {
	final ChatListActivity activity;

	GifArListType(ChatListActivity activity) {
		this.activity = activity;
	}
}
