package com.pribelor.magics.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.ar.ArBean;
import com.pribelor.magics.entity.ArItem;
import com.pribelor.magics.entity.ArRoot;
import com.dratatec.basic.bean.BasicInternetRetBean;
import com.dratatec.basic.http.HttpUtils;
import com.dratatec.basic.http.HttpRequester;
import com.dratatec.basic.http.Param;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The AR service's REST calls. They block, so callers run them off the main thread; a request
 * that fails throws an IllegalStateException (getPresetAr gives null instead).
 */
public class RestService {
	public static final String AR_SERVICE_URL = ServiceCodes.server("http://api.photoar.example/api/");

	private static final Gson GSON = new Gson();

	/** The ARs every install starts with. */
	public static List<ArItem> getPresetAr() {
		try {
			return fetch(AR_SERVICE_URL + "ar/preset.json", new TypeToken<List<ArItem>>() {
			}.getType());
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The AR with the given id, with its items. */
	public static List<ArBean> getArItemById(Context context, String id) {
		return fetch(HttpUtils.request(AR_SERVICE_URL + "ar/show.json", new Param("id", id)),
				new TypeToken<List<ArBean>>() {
				}.getType());
	}

	/** The root tags of the AR center. */
	public static List<ArRoot> getArRoot(Context context) {
		return fetch(AR_SERVICE_URL + "tags/root.json", new TypeToken<List<ArRoot>>() {
		}.getType());
	}

	/** For each tag, up to count of its ARs. */
	public static List<List<ArItem>> getArTags(Context context, int count) {
		return fetch(HttpUtils.request(AR_SERVICE_URL + "tags/list.json", new Param("count", String.valueOf(count))),
				new TypeToken<List<List<ArItem>>>() {
				}.getType());
	}

	/** The ARs of one tag. */
	public static List<ArItem> getArTagsById(Context context, String tagId) {
		return fetch(HttpUtils.request(AR_SERVICE_URL + "ar/list.json", new Param("tag_id", tagId)),
				new TypeToken<List<ArItem>>() {
				}.getType());
	}

	/**
	 * The server's current version of each downloaded AR (ApplicationStatic.arList), keyed by its
	 * cache path.
	 */
	public static Map<String, ArItem> getArUpdate() {
		StringBuilder names = new StringBuilder();
		for (String path : ApplicationStatic.arList) {
			if (names.length() > 0) {
				names.append(',');
			}
			names.append(path.substring(path.lastIndexOf('/') + 1));
		}
		List<ArItem> items = fetch(HttpUtils.request(AR_SERVICE_URL + "ar/update.json", new Param("names", names.toString())),
				new TypeToken<List<ArItem>>() {
				}.getType());
		Map<String, ArItem> updates = new HashMap<String, ArItem>();
		if (items != null) {
			for (ArItem item : items) {
				updates.put(ApplicationStatic.AR_CACHE_DIR + "/" + item.getName(), item);
			}
		}
		return updates;
	}

	private static <T> T fetch(String url, Type type) {
		BasicInternetRetBean ret = new HttpRequester().request(url);
		if (ret.getCode() != 0) {
			throw new IllegalStateException(url + ": " + ret.getError());
		}
		return GSON.fromJson(ret.getSuccess(), type);
	}
}
