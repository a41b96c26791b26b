/*
 * HTTP callback that refreshes the kaleidoscope picture list. doInBackground parses the response
 * as a JSON array and takes each entry's source_pic_name. It then replaces the static
 * HomeCircleFragment.kaleidoscopeUrls, saves the list as JSON under "kaleidoscope_list_" plus the
 * user id, and returns "ok". onSuccess then sends message 1 to the owner's handler after one
 * second. Any other outcome returns null and leaves the list untouched.
 */
package com.pribelor.magics.activity;

import android.content.Context;

import com.pribelor.magics.app.PribeLorApplication;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.prefs.SharedPrefsHelper;
import com.dratatec.basic.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

class KaleidoscopeCacheTask extends HttpCallback {
	final HomeCircleFragment owner;

	KaleidoscopeCacheTask(HomeCircleFragment owner, String... args) {
		super(args);
		this.owner = owner;
	}

	@Override
	public Object doInBackground(String response) {
		if (response != null) {
			try {
				JSONArray array = new JSONArray(response);
				int length = array.length();
				// the cached list is only replaced by a full set of 12 entries
				if (length == 12) {
					// Names are gathered into a local list first, so a JSONException on a later
					// entry leaves the shared static list as it was.
					ArrayList<String> urls = new ArrayList<String>();
					int i;
					for (i = 0; i < length; ++i) {
						urls.add(array.getJSONObject(i).getString("source_pic_name"));
					}
					HomeCircleFragment.kaleidoscopeUrls.clear();
					HomeCircleFragment.kaleidoscopeUrls.addAll(urls);

					new SharedPrefsHelper(PribeLorApplication.getInstance()).putString("client_info_cache_file", "kaleidoscope_list_" + PribeLorApplication.getCachedUser().getId(), AppUtils.getGson().toJson(HomeCircleFragment.kaleidoscopeUrls));
					return "ok";
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public void onCancel(Context context) {
	}

	@Override
	public void onEnd() {
	}

	@Override
	public void onError(Context context, int code, String message) {
	}

	@Override
	public void onSuccess(Object result) {
		if ("ok".equals(result)) {
			this.owner.handler.sendEmptyMessageDelayed(1, 1000);
		}
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStart(Context context) {
	}
}
