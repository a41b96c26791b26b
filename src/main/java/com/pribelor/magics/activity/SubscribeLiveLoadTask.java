/*
 * Fetches one page of live messages for SubscribeLiveActivity. parseResponse sets hasMore by
 * comparing totalPage with the loader's current page and parses the "list" array into liveList.
 * onFinish ends any refresh, replaces or appends the rows, and sets load-more from hasMore.
 * onStart resets both fields, so a failed request shows nothing new and turns paging off.
 */
package com.pribelor.magics.activity;

import android.content.Context;

import com.pribelor.magics.entity.LiveMessageBean;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.util.AppUtils;

import java.util.List;

import org.json.JSONObject;

class SubscribeLiveLoadTask extends HttpCallback {
    final SubscribeLiveActivity activity;
    List<LiveMessageBean> liveList;
    boolean hasMore;

    SubscribeLiveLoadTask(SubscribeLiveActivity activity, String... params) {
        super(params);
        this.activity = activity;
    }

    @Override
    public Object parseResponse(String result) {
        try {
            JSONObject jb = new JSONObject(result);
            // A missing totalPage reads as 0, which leaves hasMore false.
            this.hasMore = jb.optInt("totalPage") > this.activity.loader.getPageInfo()[0];
            this.liveList = (List) AppUtils.getGson().fromJson(jb.getJSONArray("list").toString(), new LiveMessageListTypeToken(this).getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onStart() {
        this.liveList = null;
        this.hasMore = false;
    }

    @Override
    public void onFailure(Context context, int status, String msg) {
    }

    @Override
    public void onSuccess(Object result) {
    }

    @Override
    public void onFinish() {
        if (this.activity.refreshView.isRefreshing()) {
            this.activity.refreshView.finishRefresh();
            // A refresh clears the old rows only when new ones arrived, so an empty or failed
            // refresh keeps the current list.
            if (this.liveList != null && this.liveList.size() > 0) {
                this.activity.adapter.clear();
            }
        }
        if (this.liveList != null && this.liveList.size() > 0) {
            this.activity.updateList(this.liveList);
        }
        this.activity.refreshView.setHasMore(this.hasMore);
    }
}
