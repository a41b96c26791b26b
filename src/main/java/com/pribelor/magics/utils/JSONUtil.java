/*
 * Static helpers over org.json: getString returns the default when the key is absent or JSON null,
 * and parse rethrows JSONException unchecked.
 */
package com.pribelor.magics.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

	private JSONUtil(){
		// do nothing
	}
	
	public static final String getString(JSONObject object, String key, String defaultValue) {
		// optString converts non-string values, so a number 5 comes back as "5".
		return (object.has(key) && !object.isNull(key)) ? object.optString(key) : defaultValue;
	}	

	public static final JSONObject parse(String string) {
		try {
			return new JSONObject(string);
		} catch ( JSONException ex ) {
			throw new RuntimeException( ex );
		}
	}

}
