/*
 * Home panel that shows circle-history entries in a grid. setIntent binds the grid, and a second
 * later CircleListLoader has loadCircleHistory read the user's history table and showCircleList
 * fill or refresh the adapter. A synthetic "live" row heads the list; markReadState computes its
 * read flag and onShow recomputes it. A NEW_MESSAGE_ACTION_TYPE_1 event reloads the list, and taps
 * open the subscribed-live screen or a message preview for the tapped sender.
 */
package com.pribelor.magics.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.CircleHistoryAdapter;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.callback.MessageHandler;
import com.pribelor.magics.entity.CircleHistoryBean;
import com.pribelor.magics.entity.LiveMessageBean;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.panel.BasePanel;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.intent.IntentUtil;
import com.dratatec.basic.prefs.SharedPrefsHelper;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CircleHistoryView extends BasePanel {
	private CircleHistoryAdapter adapter;
	private GridView circleList;

	public CircleHistoryView(Activity activity, Handler handler, ViewGroup group, View.OnClickListener listener) {
		super(activity, handler, group, R.layout.layout_home_circle, listener);
	}

	/**
	 * The adapter is built once, on the first call; later calls swap its items in place.
	 * circleList must already be bound by setIntent.
	 */
	void showCircleList(List<CircleHistoryBean> items) {
		if(this.adapter == null) {
			this.adapter = new CircleHistoryAdapter(this.activity, items, (com.dratatec.basic.views.LGridView) this.circleList, this.clickListener);
			this.circleList.setAdapter(this.adapter);
		}
		else {
			this.adapter.clearItems();
			this.adapter.setItems(items);
			this.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void clearIntent() {
		super.clearIntent();
		if(this.adapter != null) {
			this.adapter.release();
		}
	}

	/**
	 * Returns rows newest first by createTime; a failed query is logged and treated as an empty
	 * list, so the result always holds at least the live row.
	 */
	final List<CircleHistoryBean> loadCircleHistory() {
		List<CircleHistoryBean> list = null;
		try {
			list = DbHelper.queryList(this.activity,CircleHistoryBean.getTableNameToUser(this.activity), CircleHistoryBean.class, "createTime desc");
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		if(list != null) {
			// the current user's own entry is moved to the front
			UserInfoBean user = PribeLorApplication.getUser(this.activity);
			int size = list.size();
			int i;
			for(i = 0; i < size; ++i) {
				if(list.get(i).getFromId().equals(user.getId())) {
					// Removing and then inserting at 0 keeps the other rows in order, e.g. [A, B,
					// Own, C] becomes [Own, A, B, C].
					list.add(0, list.remove(i));
					break;
				}
			}
		}
		else {
			list = new ArrayList();
		}

		// The synthetic row goes in after the reordering, so the final order is live row, own row,
		// then the rest.
		CircleHistoryBean liveItem = new CircleHistoryBean();
		liveItem.setFromId("live");
		this.markReadState(liveItem);
		list.add(0, liveItem);
		return list;
	}

	private void onCircleItemClick(int position) {
		CircleHistoryBean item = this.adapter.getItem(position);
		if(item != null) {
			if("live".equals(item.getFromId())) {
				IntentUtil.startActivity(this.activity, MySubscribeLiveActivity.class);
			}
			else {
				Map<String, Object> params = new HashMap();
				params.put("fromId", item.getFromId());
				IntentUtil.startActivity(this.activity, CircleMessagePreviewActivity.class, params, R.anim.push_left_in, R.anim.fade_out);
			}
		}
	}

	@Override
	public void onShow() {
		super.onShow();
		// Item 0 is the live row, so showing the panel again recomputes its unread flag without
		// reloading the list.
		if(this.adapter != null && this.adapter.getCount() > 0) {
			this.markReadState(this.adapter.getItem(0));
			this.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setIntent(Intent intent) {
		super.setIntent(intent);
		this.circleList = (GridView)this.findView(R.id.circleList);
		// The Handler binds to the calling thread's looper, so the delayed load and the adapter
		// update run on that thread.
		new Handler().postDelayed(new CircleListLoader(this), 1000);
	}

	/**
	 * Starts the row as read (1) and turns it unread (0) at the first notice whose value is "true"
	 * and whose key differs from the cached live channel id. With no cached live data the id is
	 * null, so any pending notice counts; e.g. notices {a:"true"} with cached channel a leave the
	 * row read.
	 */
	public void markReadState(CircleHistoryBean bean) {
		bean.setReadState(1);
		SharedPrefsHelper prefs = new SharedPrefsHelper(this.activity);
		String cachedLive = prefs.getString("client_info_cache_file", MyLiveActivity.liveCacheKey(PribeLorApplication.getCachedUser().getId()));
		String channelId = "";
		if(!StringUtils.isEmpty(((Object)cachedLive))) {
			channelId = channelId + AppUtils.getGson().fromJson(cachedLive, LiveMessageBean.class).getChannel_id();
		}
		else {
			channelId = null;
		}

		// any unread notice from a channel other than the cached one marks the item unread
		Map<String, ?> notices = prefs.getAll(MessageHandler.liveNoticeFileName(PribeLorApplication.getCachedUser().getId()));
		if(notices != null) {
			Iterator iterator = notices.keySet().iterator();
			while(iterator.hasNext()) {
				String key = (String)iterator.next();
				if((!key.equals(channelId)) && "true".equals(notices.get(key))) {
					bean.setReadState(0);
					return;
				}
			}
		}
	}

	@Override
	public void onData(String action) {
		if("NEW_MESSAGE_ACTION_TYPE_1".equals(action)) {
			this.showCircleList(this.loadCircleHistory());
		}
	}

	@Override
	public boolean onViewClick(View view) {
		boolean handled = true;
		switch(view.getId()) {
			case R.id.circleNode:{
				this.onCircleItemClick(StringUtils.parseInt(String.valueOf(view.getTag()), -1));
				break;
			}
			default:{
				handled = false;
				break;
			}
		}

		return handled;
	}
}
