/*
 * Fetches one page of lives for ReleaseToLiveActivity. parseResponse reads totalPage, currentPage
 * and the "list" array, and sets hasMore when totalPage exceeds the page the activity's loader is
 * on. On a non-empty page 1 it also records the update time and rewrites the cached table.
 * onFinish clears the adapter for a refresh, shows either the list or the empty view, and passes
 * hasMore to the list view. onStart resets both result fields, so a failed request shows nothing
 * new and turns paging off.
 */
package com.pribelor.magics.activity;

import android.content.Context;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.entity.ReleaseLiveListBean;
import com.dratatec.basic.db.DbEntity;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.db.SessionManager;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.prefs.SharedPrefsHelper;
import com.dratatec.basic.util.AppUtils;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

import android.view.View;
class ReleaseLiveLoadTask extends HttpCallback {
    final ReleaseToLiveActivity activity;
    List<ReleaseLiveListBean> liveList;
    boolean hasMore;

    ReleaseLiveLoadTask(ReleaseToLiveActivity activity, String... params) {
        super(params);
        this.activity = activity;
    }

    @Override
    public Object parseResponse(String data) {
        Type type = new ReleaseLiveListTypeToken(this).getType();
        try {
            JSONObject jb = new JSONObject(data);
            // optInt gives 0 for a missing key, so a missing totalPage leaves hasMore false, and a
            // missing currentPage skips the cache rewrite.
            int totalPage = jb.optInt("totalPage");
            int page = jb.optInt("currentPage");
            // For example, totalPage 3 on page 2 gives true, and on page 3 it gives false.
            this.hasMore = totalPage > this.activity.loader.getPageInfo()[0];
            this.liveList = (List) AppUtils.getGson().fromJson(jb.getJSONArray("list").toString(), type);
            PribeLorApplication context = PribeLorApplication.getInstance();
            // a non-empty first page replaces the cached list
            if (!(this.liveList == null || this.liveList.size() <= 0 || page != 1)) {
                // The time is saved as millisecond text under a key that lastUpdateKey builds from
                // the current user's id.
                new SharedPrefsHelper(context).putString("LAST_UPDATE_TIME_FILE_NAME", this.activity.lastUpdateKey(PribeLorApplication.getCurrentUser().getId()), System.currentTimeMillis() + "");
                String liveListTable = ReleaseLiveListBean.getTableNameToUser(context);
                SessionManager manager = SessionManager.getInstance(context);
                // A null where clause deletes every row, so the table then holds only this page.
                manager.delete(liveListTable, null, null);
                DbHelper.insertIntoTable(manager.getWritableDatabase(), liveListTable, (DbEntity[]) this.liveList.toArray(new ReleaseLiveListBean[this.liveList.size()]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Results reach onFinish through liveList and hasMore, not through this return value.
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
        // Nothing on screen changes unless THIS_ACTIVITY_STATE is true.
        if (this.activity.THIS_ACTIVITY_STATE) {
            // Counted before a refresh clears the adapter, and reset to 0 by that clear. The empty
            // view appears only when the adapter holds nothing.
            int oldCount = this.activity.liveAdapter.getCount();
            if (this.activity.listView.isRefreshing()) {
                this.activity.listView.finishRefresh();
                this.activity.liveAdapter.clear();
                oldCount = 0;
            }
            if (this.liveList == null || this.liveList.size() <= 0) {
                if (oldCount <= 0) {
                    this.activity.getView(R.id.notSubscribeLiveView).setVisibility(View.VISIBLE);
                }
            } else {
                this.activity.getView(R.id.notSubscribeLiveView).setVisibility(View.GONE);
                this.activity.showLives(this.liveList);
            }
            this.activity.listView.setHasMore(this.hasMore);
        }
    }
}
