/*
 * Loads one page of the user's own circle messages. parseResponse builds one message bean per day
 * entry from the JSON "list" and sets hasMore from totalPage. For page one it also replaces the
 * local cache table with the result and stores the refresh time. onSuccess hands the list to the
 * activity, and onFinish stops the pull refresh and tells the list whether more pages exist.
 */
package com.pribelor.magics.activity;

import android.content.Context;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.entity.MyCircleMessageBean;
import com.pribelor.magics.entity.UserInfoBean;
import com.dratatec.basic.db.DbEntity;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.db.SessionManager;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.util.AppUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class MyCircleLoadTask extends HttpCallback {

	final MyCircleActivity activity;

	List<MyCircleMessageBean> friendMessages;

	boolean hasMore;

	MyCircleLoadTask(MyCircleActivity activity, String... pickFields) {
		super(pickFields);
		this.activity = activity;
	}

	@Override
	public Object parseResponse(String s) {
		Type type = new MyCircleMessageListType(this).getType();
		friendMessages = new ArrayList<MyCircleMessageBean>();

		try {
			JSONObject json = new JSONObject(s);
			int totalPage = json.optInt("totalPage");
			// Compares against the current page number; for example, totalPage 3 gives true on
			// page 2 and false on page 3.
			hasMore = totalPage > activity.pageHelper.getPaging()[0];
			JSONArray array = json.getJSONArray("list");
			int len = array.length();
			UserInfoBean userInfoBean = PribeLorApplication
					.getUser(PribeLorApplication.getInstance());
			for (int i = 0; i < len; i++) {
				JSONObject message = array.getJSONObject(i);
				String indexDate = message.optString("index_day");
				MyCircleMessageBean mlb = new MyCircleMessageBean();
				mlb.setIndexDay(indexDate);
				mlb.setUserId(userInfoBean.getId());
				JSONArray msg = message.getJSONArray("list_hMsg");
				// Each day's "list_hMsg" array is turned into item beans through Gson with the
				// list type token.
				mlb.setData((List) AppUtils
						.getGson().fromJson(msg.toString(), type));
				friendMessages.add(mlb);
			}
			// 缓存第一页朋友圈数据
			if (activity.pageHelper.getPaging()[0] == 1
					&& friendMessages.size() > 0) {
				activity.saveCache("LAST_REFRESH_TIME_KEY_SELF",
						"" + System.currentTimeMillis());
				SessionManager sessionManager = SessionManager
						.getInstance(PribeLorApplication.getInstance());
				String tableName = MyCircleMessageBean.getTableNameToUser(PribeLorApplication.getInstance());
				// All rows of the user's table are deleted before the insert, so the cache holds
				// just this page.
				sessionManager.delete(tableName, null, null);
				DbHelper.insert(sessionManager.getWritableDatabase(),
						tableName, friendMessages.toArray(new DbEntity[friendMessages.size()]));
			}
		} catch (Exception e) {
			// A parse error keeps the entries built so far and any hasMore value already set.
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onTimeout(Context cxt) {
	}

	@Override
	public void onSuccess(Object result) {
		if (friendMessages != null) {
			activity.showMessages(friendMessages);
		}
	}

	@Override
	public void onFinish() {
		if (activity.listView.isRefreshing()) {
			activity.listView.stopRefresh();
		}
		activity.listView.setHasMore(hasMore);
	}

}
