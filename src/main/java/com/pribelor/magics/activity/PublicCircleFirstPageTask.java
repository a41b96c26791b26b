/*
 * Loads one page of the follow list, whose page number is tracked by followPagingHelper, and hands
 * it to activity.updateFollowList. parseResponse decodes the page, records in hasMore whether more
 * pages exist and, on a non-empty first page, replaces the whole cache table. onSuccess turns
 * load-more on or off from hasMore. The error callbacks show a load error, and onFinish stops any
 * running refresh.
 */
package com.pribelor.magics.activity;

import android.content.Context;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.entity.PublicCircleBean;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.db.SessionManager;
import com.dratatec.basic.util.AppUtils;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class PublicCircleFirstPageTask extends HttpCallback {

    final PublicCircleActivity activity;

    PublicCircleFirstPageTask(PublicCircleActivity activity, String... urls) {
        super(urls);
        this.activity = activity;
    }

    /**
     * Both fields hold the latest parse and are reset by resetState.
     */
    List<PublicCircleBean> publicCircles;
    boolean hasMore;

    @Override
    public Object parseResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // hasMore is true while totalPage exceeds the current page. totalPage 4 on page 4
            // gives false, and a missing totalPage reads as 0 and also gives false.
            hasMore = jsonObject.optInt("totalPage") > activity.followPagingHelper.getPage()[0];
            JSONArray arr = jsonObject.getJSONArray("list");
            Type listType = new PublicCircleListTypeToken(this).getType();
            publicCircles = AppUtils.getGson().fromJson(arr.toString(), listType);
            SessionManager session = SessionManager.getInstance(PribeLorApplication.getInstance());
            // delete is passed no where clause, which clears every row of the table before the new
            // first page is inserted. An empty first page keeps the old rows.
            if (publicCircles.size() > 0 && activity.followPagingHelper.getPage()[0] == 1) {
                // 首次加载成功，清除数据库缓存
                session.delete(PublicCircleBean.getTableNameToUser(), null, null);
                DbHelper.insert(session.getWritableDatabase(),
                        PublicCircleBean.getTableNameToUser(), publicCircles.toArray(new PublicCircleBean[publicCircles.size()]));
            }
            return "ok";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void resetState() {
        publicCircles = null;
        hasMore = false;
    }

    @Override
    public void onNetworkError(Context context) {
        activity.showShort(activity.getString(R.string.data_list_load_error));
        if (activity.THIS_ACTIVITY_STATE && activity.followRefreshView != null) {
            // Load-more stays enabled after a network error or failure, so the same page can be
            // requested again.
            activity.followRefreshView.setLoadMoreEnabled(true);
        }
    }

    @Override
    public void onFailure(Context context, int statusCode, String error) {
        activity.showShort(activity.getString(R.string.data_list_load_error));
        if (activity.THIS_ACTIVITY_STATE && activity.followRefreshView != null) {
            activity.followRefreshView.setLoadMoreEnabled(true);
        }
    }

    @Override
    public void onSuccess(Object helper) {
        if ("ok".equals(helper)) {
            if (publicCircles != null && publicCircles.size() > 0) {
                // Rows reach the list only when the page has items, but load-more is updated in
                // both cases.
                activity.updateFollowList(publicCircles);
            }
            activity.followRefreshView.setLoadMoreEnabled(hasMore);
        } else
            activity.showShort("列表加载失败！");
    }

    @Override
    public void onFinish() {
        // Stops the refresh indicator only if one is running.
        if (activity.followRefreshView.isRefreshing()) {
            activity.followRefreshView.stopRefresh();
        }
    }

    @Override
    public void onNoArFound(Context context) {
        activity.showShort(activity.getString(R.string.data_list_load_error));
        if (activity.THIS_ACTIVITY_STATE && activity.followRefreshView != null) {
            // Here load-more is turned off, unlike in the network-error and failure callbacks.
            activity.followRefreshView.setLoadMoreEnabled(false);
        }
    }
}
