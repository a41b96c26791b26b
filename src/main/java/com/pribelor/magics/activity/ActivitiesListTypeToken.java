/*
 * Gson type token that captures the generic type List<ActivitiesListTopBean>, so JSON can be
 * parsed into that list type.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.entity.ActivitiesListTopBean;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class ActivitiesListTypeToken extends TypeToken<List<ActivitiesListTopBean>> {
	final TopActivitiesLoader outer;

	ActivitiesListTypeToken(TopActivitiesLoader outer) {
		super();
		this.outer = outer;
	}
}
