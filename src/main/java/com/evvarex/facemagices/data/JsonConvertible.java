package com.evvarex.facemagices.data;

import org.json.JSONException;
import org.json.JSONObject;

/** A model that writes itself as JSON and fills an instance from JSON. */
public interface JsonConvertible {
	JSONObject toJson() throws JSONException;

	Object parseJson(Object item, JSONObject jsonObject) throws JSONException;
}
