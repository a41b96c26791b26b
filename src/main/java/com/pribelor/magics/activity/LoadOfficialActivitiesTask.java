/*
 * Callback that loads a page of official activities into OfficialActivitiesActivity. parseResult
 * fills hasNextPage and beans, and onStart resets both before each request. onFinish reads them to
 * stop the refresh indicator, set whether more pages exist and show the items. The failure, error
 * and cancel handlers do nothing, so after them the list stays unchanged and loading more is off.
 */
package com.pribelor.magics.activity;

import android.content.Context;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.entity.OfficialActivitiesBean;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.db.SessionManager;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.StringUtils;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class LoadOfficialActivitiesTask extends HttpCallback {
	final OfficialActivitiesActivity activity;
	boolean hasNextPage;
	List<OfficialActivitiesBean> beans;

	LoadOfficialActivitiesTask(OfficialActivitiesActivity activity, String... params) {
		super(params);
		this.activity = activity;
	}

	@Override
	public void onStart() {
		hasNextPage = false;
		beans = null;
	}

	@Override
	public void onCancel(Context context) {
		
	}

	@Override
	public void onError(Context context) {
		
	}

	@Override
	public void onFinish() {
		if (activity.refreshView.isRefreshing())
			activity.refreshView.stopRefresh();
		activity.refreshView.setHasMore(hasNextPage);
		// beans stays null when the response list was empty or parsing failed early, so nothing is
		// shown.
		if (beans != null) {
			activity.showActivities(beans);
		}
	}

	@Override
	public void onFailure(Context context, int errorCode, String message) {

	}

	@Override
	public Object parseResult(String string_result) {
		Type type = new OfficialActivitiesListType(this).getType();
		
		try {
			JSONObject json = new JSONObject(string_result);
			hasNextPage = json.getBoolean("hasNextPage");
			JSONArray array = json.getJSONArray("list");
			if (array != null && array.length() > 0) {
				beans = AppUtils.getGson().fromJson(array.toString(), type);
				// keep only entries without sticker packages or with packages starting with "1-"
				for (int _index = beans.size() - 1; _index >= 0; --_index) {
					String stickers = beans.get(_index).getSticker_packages();
					if (!StringUtils.isEmpty(stickers) && !stickers.startsWith("1-")) {
						beans.remove(_index);
					}
				}
				
				boolean firstPage = json.getBoolean("firstPage");
				// Only the first page replaces the cached table, and it stores the filtered list;
				// an empty first page leaves the old cache in place.
				if (firstPage) {
					SessionManager session = SessionManager.getInstance(PribeLorApplication.getInstance());
					session.delete(OfficialActivitiesBean.getTableNameToUser(), null, null);
					DbHelper.insertAll(session.getWritableDatabase(), OfficialActivitiesBean.getTableNameToUser(), beans.toArray(new OfficialActivitiesBean[beans.size()]));
				}
			}
		} catch (Exception e) {
			// Any exception is printed and swallowed, so onFinish works with whatever was set
			// before it.
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	public void onSuccess(Object result) {
		
	}
}
