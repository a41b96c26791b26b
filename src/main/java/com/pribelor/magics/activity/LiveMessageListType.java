/*
 * Subclasses TypeToken so Gson can read the generic type List<LiveMessageBean>, which a plain
 * class literal cannot express.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.entity.LiveMessageBean;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class LiveMessageListType extends TypeToken<List<LiveMessageBean>> {
	final LiveMessageLoadTask owner;

	LiveMessageListType(LiveMessageLoadTask liveMessageLoadTask) {
		owner = liveMessageLoadTask;
	}
}
