/*
 * Gson TypeToken subclass that captures List<LiveMessageBean>, so getType() keeps the generic
 * element type for parsing.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.entity.LiveMessageBean;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class LiveMessageListType2 extends TypeToken<List<LiveMessageBean>> {
	
	final LoadLiveMessagesTask host;
	
	LiveMessageListType2(LoadLiveMessagesTask host) {
		this.host = host;
	}
}
