/*
 * Turns the category answer into StickerCategory objects, each with its StickerPackage list, in
 * the order the answer gives them.
 */
package com.evvarex.facemagices.utils;

import com.evvarex.facemagices.model.StickerCategory;
import com.evvarex.facemagices.model.StickerPackage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the category list {"list": [{"name", "cover_url", "sort_order", "packages": [{"id",
 * "name"}, ...]}, ...]}; an answer that does not parse gives what was read before the fault.
 */
public final class MagicParser {
	private MagicParser() {
	}

	public static List<StickerCategory> parseList(String body) {
		List<StickerCategory> categories = new ArrayList<StickerCategory>();
		try {
			// A body without a "list" array gives an empty list, and so does a body that is not a
			// JSON object, since that throws before any category is read.
			JSONArray list = new JSONObject(body).optJSONArray("list");
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject json = list.getJSONObject(i);
				StickerCategory category = new StickerCategory();
				// getString gives null for a missing or JSON-null key, so name and coverUrl may be
				// null.
				category.name = JsonUtils.getString(json, "name");
				category.coverUrl = JsonUtils.getString(json, "cover_url");
				// optInt gives 0 when sort_order is missing or is not a number.
				category.sortOrder = json.optInt("sort_order");
				// Each category gets a list, empty when "packages" is absent, so callers need not
				// check it for null.
				category.packages = new ArrayList<StickerPackage>();
				JSONArray packages = json.optJSONArray("packages");
				for (int j = 0; packages != null && j < packages.length(); j++) {
					StickerPackage pack = new StickerPackage();
					// A package entry that is not an object throws here, and the half-built
					// category is dropped with all later ones, because it is only added after its
					// loop.
					pack.id = JsonUtils.getString(packages.getJSONObject(j), "id");
					pack.name = JsonUtils.getString(packages.getJSONObject(j), "name");
					category.packages.add(pack);
				}
				categories.add(category);
			}
		} catch (JSONException e) {
			// what parsed so far
		}
		return categories;
	}
}
