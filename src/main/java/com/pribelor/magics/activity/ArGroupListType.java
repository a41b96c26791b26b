/*
 * Gson TypeToken subclass whose getType() yields List<ArGroupBean>, which ArGroupLoadTask.parse
 * uses to deserialize the group list.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.entity.ArGroupBean;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class ArGroupListType extends TypeToken<List<ArGroupBean>> {
	final ArGroupLoadTask task;

	ArGroupListType(ArGroupLoadTask task) {
		this.task = task;
	}
}
