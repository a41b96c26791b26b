/*
 * Gson type token for List<OfficialActivitiesBean>; getType() supplies the element type that
 * LoadOfficialActivitiesTask.parseResult needs to decode the list.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.entity.OfficialActivitiesBean;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class OfficialActivitiesListType extends TypeToken<List<OfficialActivitiesBean>> {
	final LoadOfficialActivitiesTask owner;
	
	OfficialActivitiesListType(LoadOfficialActivitiesTask owner) {
		this.owner = owner;
	}
}
