/*
 * Captures the generic type List<GifArBean> so Gson can parse a GIF overlay JSON array into that
 * list.
 */
package com.pribelor.magics.adapter;

import com.pribelor.magics.entity.GifArBean;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class GifArListTypeToken extends TypeToken<List<GifArBean>> {
	
	final LiveMessageAdapter owner;

	GifArListTypeToken(LiveMessageAdapter owner){
		this.owner = owner;
	}
}
