package com.pribelor.magics.cache;

import android.content.Context;

import com.pribelor.magics.entity.MeEvent;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Event list of a user's page, kept per user.
 */
public class UserEventCache extends ListCache<MeEvent> {

	public UserEventCache(Context context) {
		super(context, "user_event_cache", new TypeToken<List<MeEvent>>() {
		}.getType());
	}
}
