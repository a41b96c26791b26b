package com.pribelor.magics.data;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pribelor.magics.cache.ListCache;
import com.pribelor.magics.entity.PublicCircleBean;

import java.util.List;

/**
 * The first page of a recommended circle list ("hot" or "new"), kept on disk per list type.
 */
public class CircleDataSource extends ListCache<PublicCircleBean> {

	public CircleDataSource(Context context) {
		super(context, "circle_recommend_cache", new TypeToken<List<PublicCircleBean>>() {
		}.getType());
	}

	public void setType(String type) {
		setKey(type);
	}

	/**
	 * The list saved last for the type, or null.
	 */
	public List<PublicCircleBean> getCache() {
		return load();
	}

	public boolean saveCache(List<PublicCircleBean> circles) {
		return save(circles);
	}
}
