/*
 * Loads a page of live messages. resetState clears the page groups and hasMore before each
 * request. parseResponse reads totalPage and the list and splits the items into groups of three.
 * onFinish ends an active pull refresh by first clearing the old rows, then pushes the groups to
 * the adapter and sets whether more pages exist.
 */
package com.pribelor.magics.activity;

import android.content.Context;

import com.pribelor.magics.entity.LiveMessageBean;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.util.AppUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 加载直播列表
 */
class LoadLiveMessagesTask extends HttpCallback {

	final MyLiveActivity host;
	
	/**
	 * Items in chunks of up to three; null when the response had no items or could not be parsed.
	 */
	List<List<LiveMessageBean>> pages;
	
	boolean hasMore;

	LoadLiveMessagesTask(MyLiveActivity host, String... args) {
		super(args);
		this.host = host;
	}

	@Override
	public Object parseResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			
			int totalPage = json.optInt("totalPage");
			// More pages exist while totalPage exceeds the first pageInfo value; for example,
			// totalPage 4 against 3 gives true.
			hasMore = totalPage > host.taskManager.pageInfo()[0];
			
			JSONArray array = json.getJSONArray("list");
			Type listType = new LiveMessageListType2(this).getType();
			List<LiveMessageBean> temps = AppUtils.getGson().fromJson(array.toString(), listType);
			if (temps != null && temps.size() > 0) {
				pages = new ArrayList<List<LiveMessageBean>> ();
				List<LiveMessageBean> messages = new ArrayList<LiveMessageBean> ();
				int i = 0;				
				int size = temps.size();
				for (LiveMessageBean f : temps) {
					messages.add(f);
					i++;
					//以3个为一页
					if (i % 3 == 0 || i == size) {
						if (messages.size() > 0) {
							pages.add(messages);
						}
						messages = new ArrayList<LiveMessageBean> ();
					}
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public void resetState() {
		pages = null;
		hasMore = false;
	}
	
	@Override
	public void onFailure(Context context, int code, String responseString) {
		super.onFailure(context, code, responseString);
	}

	@Override
	public void onSuccess(Object result) {
	}

	@Override
	public void onFinish() {
		// Stops once the activity is no longer in its active state, so no views are touched.
		if (!host.THIS_ACTIVITY_STATE) {
			return;
		}

		if (host.pullToRefreshView.isRefreshing()) {
			host.pullToRefreshView.finishRefresh();
			// Old rows are cleared only when a pull refresh ends, so a load-more adds to the
			// existing rows.
			host.liveAdapter.clearData();
		}
		
		if (pages != null && pages.size() > 0) {
			host.updateAdapter(pages);
		}
		
		host.pullToRefreshView.setHasMore(hasMore);
	}
	
	@Override
	public void onNoArFound(Context context) {
	}
}
