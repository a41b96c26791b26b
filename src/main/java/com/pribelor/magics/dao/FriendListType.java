/*
 * Gson TypeToken capturing List<FriendBean>, which FriendsSyncTask uses to parse the friend list
 * response.
 */
package com.pribelor.magics.dao;

import com.pribelor.magics.entity.FriendBean;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class FriendListType extends TypeToken<List<FriendBean>> {
	final FriendsSyncTask task;

	FriendListType(FriendsSyncTask task) {
		this.task = task;
	}
}
