/*
 * Loads one page of a single sender's circle posts for the detail pager and mirrors the first page
 * into a per-sender database cache. resetState marks the activity busy and shows the progress
 * overlay. parseResponse decodes the page and decides whether more pages exist. onFinish clears
 * the busy flag and hides the overlay again. onSuccess shows the list, while the error callbacks
 * fall back to the cache or close the detail view. PublicCirclePageChangeListener reads the isBusy
 * and isPendingRefresh flags written here to decide whether to page further.
 */
package com.pribelor.magics.activity;

import android.content.Context;
import android.view.View;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.entity.PublicCircleBean;
import com.pribelor.magics.entity.PublicCircleDetailsBean;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.db.SessionManager;
import com.dratatec.basic.util.AppUtils;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class PublicCircleDetailsTask extends HttpCallback {

    final PublicCircleActivity activity;

    PublicCircleDetailsTask(PublicCircleActivity activity, String... urls) {
        super(urls);
        this.activity = activity;
    }

    /**
     * Holds the result of the latest parse. resetState clears it, and a network error refills it
     * from the cache.
     */
    List<PublicCircleBean> circleDetails;

    @Override
    public Object parseResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // More pages remain when totalPage exceeds the current page: totalPage 3 on page 2
            // gives true, on page 3 false. A missing totalPage reads as 0 and gives false.
            int maxPage = jsonObject.optInt("totalPage");
            activity.isPendingRefresh = maxPage > activity.detailPagingHelper.getPage()[0];
            // getJSONArray throws when "list" is absent. That lands in the catch and returns null,
            // so onSuccess shows its failure message.
            JSONArray arr = jsonObject.getJSONArray("list");
            Type listType = new PublicCircleDetailsTypeToken(this).getType();
            circleDetails = AppUtils.getGson().fromJson(arr.toString(), listType);
            SessionManager session = SessionManager.getInstance(
                    PribeLorApplication.getInstance());
            // Only a non-empty first page replaces the cache, and only this sender's rows are
            // touched. An empty result or a later page leaves the cached rows as they are.
            if (circleDetails.size() > 0 && activity.detailPagingHelper.getPage()[0] == 1) {
                // 首次加载成功，清除数据库缓存
                session.delete(PublicCircleDetailsBean.getTableNameToUser(),
                        "sender_id = ?", new String[]{activity.currentSenderId});
                DbHelper.insert(session.getWritableDatabase(),
                        PublicCircleDetailsBean.getTableNameToUser(), circleDetails
                                .toArray(new PublicCircleBean[circleDetails.size()]));
            }
            // onSuccess treats exactly this marker as a successful parse.
            return "ok";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void resetState() {
        // isBusy stays true until onFinish, which stops PublicCirclePageChangeListener from
        // starting another page load meanwhile.
        activity.isBusy = true;
        circleDetails = null;
        activity.isPendingRefresh = false;
        activity.getView(R.id.maskBar1).setVisibility(View.VISIBLE);
        activity.getView(R.id.progress2).setVisibility(View.VISIBLE);
    }

    @Override
    public void onNetworkError(Context context) {
        if (activity.THIS_ACTIVITY_STATE) {
            try {
                // Offline fallback: reads this sender's rows saved by an earlier successful
                // first-page load.
                circleDetails = DbHelper.query(
                        PribeLorApplication.getInstance(),
                        PublicCircleDetailsBean.getTableNameToUser(),
                        PublicCircleBean.class,
                        "sender_id = ?", new String[]{activity.currentSenderId}, null);
                if (circleDetails != null && circleDetails.size() > 0) {
                    activity.showDetailList(circleDetails);
                } else {
                    activity.showShort(activity
                            .getString(R.string.data_list_load_error));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(Context context, int statusCode, String error) {
        if (activity.THIS_ACTIVITY_STATE) {
            // A failed first page leaves nothing to show, so the detail view is closed. A failure
            // on a later page keeps the pages already shown.
            if (activity.detailPagingHelper.getPage()[0] == 1) {
                activity.closeDetail();
            }
            activity.showShort(activity
                    .getString(R.string.data_list_load_error));
        }
    }

    @Override
    public void onSuccess(Object helper) {
        if ("ok".equals(helper)) {
            // An empty page shows nothing and leaves the current list as it is.
            if (circleDetails != null && circleDetails.size() > 0) {
                activity.showDetailList(circleDetails);
            }
        } else
            activity.showShort("列表加载失败！");
    }

    @Override
    public void onFinish() {
        activity.isBusy = false;
        activity.getView(R.id.maskBar3).setVisibility(View.GONE);
        // progressBar1 is the indicator PublicCirclePageChangeListener shows before requesting
        // another page, so it is hidden here together with the overlay.
        activity.getView(R.id.maskBar1).setVisibility(View.GONE);
        activity.getView(R.id.progress2).setVisibility(View.GONE);
        activity.getView(R.id.progressBar1).setVisibility(View.GONE);
    }

    @Override
    public void onNoArFound(Context context) {
        if (activity.THIS_ACTIVITY_STATE) {
            // Same first-page handling as onFailure.
            if (activity.detailPagingHelper.getPage()[0] == 1) {
                activity.closeDetail();
            }
            activity.showShort(activity
                    .getString(R.string.data_list_load_error));
        }
    }
}
