/*
 * Turns a paged reply's JSON text into a typed bean list. Each public method hands its bean type
 * to one shared parser, which takes the "list" array and lets Gson build the beans.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.entity.MySubscribeLiveMessageBean;
import com.pribelor.magics.entity.OfficialActivitiesBean;
import com.dratatec.basic.util.AppUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

/**
 * Reads the "list" array of a paged channel reply into beans. An unreadable reply gives null.
 */
class DataUtils {

	static List<OfficialActivitiesBean> parseActivities(String data) {
		// The anonymous TypeToken subclass keeps the generic element type at run time, so Gson
		// knows which bean to build.
		return parseList(data, new TypeToken<List<OfficialActivitiesBean>>() {
		}.getType());
	}

	static List<MySubscribeLiveMessageBean> parseMySubscribeLive(String data) {
		return parseList(data, new TypeToken<List<MySubscribeLiveMessageBean>>() {
		}.getType());
	}

	private static <T> List<T> parseList(String data, Type type) {
		try {
			JSONObject json = new JSONObject(data);
			return AppUtils.getGson().fromJson(json.getJSONArray("list").toString(), type);
		} catch (Exception e) {
			// Text that is not JSON, or a reply without a "list" array, ends here and gives null
			// rather than an empty list.
			e.printStackTrace();
			return null;
		}
	}
}
