/*
 * Gson type token for List<MySubscribeLiveMessageBean>; LoadSubscribeLiveTask.parseResult uses
 * getType() to decode the list of subscribed lives.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.entity.MySubscribeLiveMessageBean;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class SubscribeLiveListType extends TypeToken<List<MySubscribeLiveMessageBean>> {
	final LoadSubscribeLiveTask owner;
	
	SubscribeLiveListType(LoadSubscribeLiveTask owner) {
		this.owner = owner;
	}
}
