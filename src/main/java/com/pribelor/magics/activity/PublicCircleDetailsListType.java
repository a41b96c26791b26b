/*
 * Gson type token for List<PublicCircleDetailsBean>; LoadPublicCircleDetailsTask.parseResult
 * passes getType() to Gson to decode the response list.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.entity.PublicCircleDetailsBean;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class PublicCircleDetailsListType extends TypeToken<List<PublicCircleDetailsBean>> {
	final LoadPublicCircleDetailsTask owner;

	PublicCircleDetailsListType(LoadPublicCircleDetailsTask owner) {
		this.owner = owner;
	}
}
