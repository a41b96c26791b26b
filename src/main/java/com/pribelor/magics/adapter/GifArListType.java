/*
 * Gson TypeToken subclass that captures List<GifArBean> as a generic type, so a JSON array can be
 * read into that list.
 */
package com.pribelor.magics.adapter;

import com.pribelor.magics.entity.GifArBean;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * GifArBean 列表的 Gson 类型
 */
class GifArListType extends TypeToken<List<GifArBean>>{
	final Object owner;

	GifArListType(Object owner) {
		this.owner = owner;
	}
}
