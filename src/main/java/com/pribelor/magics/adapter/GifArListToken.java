/*
 * Gson type token capturing List<GifArBean>, which the pager adapter uses to parse overlay
 * metadata into a typed list.
 */
package com.pribelor.magics.adapter;

import com.pribelor.magics.entity.GifArBean;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class GifArListToken extends TypeToken<List<GifArBean>> {
	final CircleMessagePagerAdapter owner;

	GifArListToken(CircleMessagePagerAdapter adapter) {
		owner = adapter;
	}
}
