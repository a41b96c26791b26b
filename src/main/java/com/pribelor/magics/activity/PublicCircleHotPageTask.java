/*
 * Loads one page of the hot circle list, tracked by hotPagingHelper, and passes it to
 * activity.updateHotList. parseResponse decodes the page, writes whether more pages remain into
 * the activity-wide isPendingRefresh flag and caches a non-empty first page in the hot table.
 * onSuccess sets load-more from that flag, and the error callbacks report a load error. onFinish
 * stops the refresh and hides the progress overlay.
 */
package com.pribelor.magics.activity;

import android.content.Context;
import android.view.View;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.entity.PublicCircleBean;
import com.pribelor.magics.entity.PublicCircleToHotBean;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.db.SessionManager;
import com.dratatec.basic.util.AppUtils;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class PublicCircleHotPageTask extends HttpCallback {

    final PublicCircleActivity activity;

    PublicCircleHotPageTask(PublicCircleActivity activity, String... urls) {
        super(urls);
        this.activity = activity;
    }

    List<PublicCircleBean> hotCircles;

    @Override
    public Object parseResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int maxPage = jsonObject.optInt("totalPage");
            // PublicCircleDetailsTask writes isPendingRefresh the same way, and
            // PublicCirclePageChangeListener reads it. totalPage 5 on page 2 gives true.
            activity.isPendingRefresh = maxPage > activity.hotPagingHelper.getPage()[0];
            JSONArray arr = jsonObject.getJSONArray("list");
            Type listType = new PublicCircleHotListTypeToken(this).getType();
            hotCircles = AppUtils.getGson().fromJson(arr.toString(), listType);
            SessionManager session = SessionManager.getInstance(PribeLorApplication.getInstance());
            // A non-empty first page clears the whole hot table and inserts its rows. Later pages
            // and empty pages leave the cache alone.
            if (hotCircles.size() > 0 && activity.hotPagingHelper.getPage()[0] == 1) {
                // 首次加载成功，清除数据库缓存
                session.delete(PublicCircleToHotBean.getTableNameToUser(), null, null);
                DbHelper.insert(session.getWritableDatabase(),
                        PublicCircleToHotBean.getTableNameToUser(), hotCircles.toArray(new PublicCircleBean[hotCircles.size()]));
            }
            return "ok";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void resetState() {
        // Unlike PublicCircleDetailsTask, this leaves isPendingRefresh as it was until the next
        // parse writes it.
        hotCircles = null;
    }

    @Override
    public void onNetworkError(Context context) {
        activity.showShort(activity.getString(R.string.data_list_load_error));
        if (activity.THIS_ACTIVITY_STATE && activity.hotRefreshView != null) {
            activity.hotRefreshView.setLoadMoreEnabled(true);
        }
    }

    @Override
    public void onFailure(Context context, int statusCode, String error) {
        activity.showShort(activity.getString(R.string.data_list_load_error));
        if (activity.THIS_ACTIVITY_STATE && activity.hotRefreshView != null) {
            activity.hotRefreshView.setLoadMoreEnabled(true);
        }
    }

    @Override
    public void onSuccess(Object helper) {
        if ("ok".equals(helper)) {
            if (hotCircles != null && hotCircles.size() > 0) {
                activity.updateHotList(hotCircles);
            }
            // Uses the value that parseResponse stored on the activity.
            activity.hotRefreshView.setLoadMoreEnabled(activity.isPendingRefresh);
        } else
            activity.showShort("列表加载失败！");
    }

    @Override
    public void onFinish() {
        if (activity.hotRefreshView.isRefreshing()) {
            activity.hotRefreshView.stopRefresh();
        }
        // Hides the overlay and indicator that PublicCirclePageChangeListener shows before
        // requesting the next hot page.
        activity.getView(R.id.maskBar1).setVisibility(View.GONE);
        activity.getView(R.id.progress2).setVisibility(View.GONE);
        activity.getView(R.id.progressBar1).setVisibility(View.GONE);
    }

    @Override
    public void onNoArFound(Context context) {
        activity.showShort(activity.getString(R.string.data_list_load_error));
        if (activity.THIS_ACTIVITY_STATE && activity.hotRefreshView != null) {
            // A no-data response disables load-more, while network errors and failures re-enable
            // it so the user can retry.
            activity.hotRefreshView.setLoadMoreEnabled(false);
        }
    }
}
