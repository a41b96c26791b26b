/*
 * Parses a JSON array response into MyBlackListBean items and hands them to MyBlackListActivity
 * once the request ends. parseResult fills the blackList field and returns null, so onSuccess gets
 * nothing and does nothing. onFinish reads the field instead, updates the list only when it holds
 * items, and then ends the refresh view's loading state.
 */
package com.pribelor.magics.activity;

import android.content.Context;

import com.pribelor.magics.entity.MyBlackListBean;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

class BlackListLoadTask extends HttpCallback {
	final MyBlackListActivity activity;

	BlackListLoadTask(MyBlackListActivity myblacklistactivity, String... as) {
		super(as);
		activity = myblacklistactivity;
	}

	/**
	 * Stays null for an empty body, an empty array or malformed JSON; onFinish treats all three as
	 * nothing to show.
	 */
	private List<MyBlackListBean> blackList;

	@Override
	public Object parseResult(String s) {
		if (!StringUtils.isEmpty(s)) {
			try {
				JSONArray jsonarray = new JSONArray(s);
				int i = jsonarray.length();
				if (i > 0) {
					blackList = new ArrayList<>();
					int j = 0;
					while (j < i) {
						MyBlackListBean blackListItem = new MyBlackListBean(jsonarray.getJSONObject(j));
						blackList.add(blackListItem);
						j++;
					}
				}
			} catch (JSONException jsonexception) {
				jsonexception.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onError(Context context, int i, String s) {
		super.onError(context, i, s);
	}

	@Override
	public void onSuccess(Object obj) {
	}

	@Override
	public void onFinish() {
		if (blackList != null && blackList.size() > 0)
			activity.updateList(blackList);
		// Runs even when there are no items, so the load indicator is stopped.
		activity.refreshView.onLoadComplete();
	}
}
