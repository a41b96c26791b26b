package com.evvarex.facemagices.utils;

import com.evvarex.facemagices.model.MagicGroup;
import com.evvarex.facemagices.model.MagicItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON reading of the face-magic answers: an item list {"list": [item, ...]} and a group list
 * {"list": [{"id", "name", "items": [item, ...]}, ...]}; an answer that does not parse gives an
 * empty list.
 */
public final class JsonUtils {
	private JsonUtils() {
	}

	/** The value as text; null when the key is absent or JSON null. */
	public static String getString(JSONObject json, String key) {
		return json.isNull(key) ? null : json.optString(key);
	}

	public static float getFloat(JSONObject json, String key) {
		return (float) json.optDouble(key, 0);
	}

	public static List<MagicItem> parseMagicItems(String body) {
		try {
			return parseItems(new JSONObject(body).optJSONArray("list"));
		} catch (JSONException e) {
			return new ArrayList<MagicItem>();
		}
	}

	public static List<MagicGroup> parseMagicGroups(String body) {
		List<MagicGroup> groups = new ArrayList<MagicGroup>();
		try {
			JSONArray list = new JSONObject(body).optJSONArray("list");
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject json = list.getJSONObject(i);
				MagicGroup group = new MagicGroup();
				group.id = getString(json, "id");
				group.name = getString(json, "name");
				group.items = parseItems(json.optJSONArray("items"));
				groups.add(group);
			}
		} catch (JSONException e) {
			// what parsed so far
		}
		return groups;
	}

	static ArrayList<MagicItem> parseItems(JSONArray list) throws JSONException {
		ArrayList<MagicItem> items = new ArrayList<MagicItem>();
		for (int i = 0; list != null && i < list.length(); i++) {
			MagicItem item = new MagicItem();
			item.parseJson(item, list.getJSONObject(i));
			items.add(item);
		}
		return items;
	}
}
