/*
 * Fetches one page of a scene's items for ArSceneItemActivity. parseResponse parses the body as a
 * bare JSON array into arList and, for page 1, rewrites the local rows of that scene. onFinish
 * stops any pull-to-refresh and hands arList to showArList. Errors and empty results turn paging
 * off. Messages and paging changes happen only while THIS_ACTIVITY_STATE is true. The page number
 * is read from the activity's pager, so the pager must not move before the response is parsed.
 */
package com.pribelor.magics.activity;

import android.content.Context;

import com.pribelor.magics.ar.ArBean;
import com.dratatec.basic.db.DbEntity;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.db.SessionManager;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.util.AppUtils;

import java.util.List;

class ArSceneItemLoadTask extends HttpCallback {
    final ArSceneItemActivity activity;
    List<ArBean> arList;

    ArSceneItemLoadTask(ArSceneItemActivity activity, String... params) {
        super(params);
        this.activity = activity;
    }

    @Override
    public Object parseResponse(String result) {
        try {
            // A parse failure is caught below and leaves arList as onStart left it, which is null.
            this.arList = (List) AppUtils.getGson().fromJson(result, new ArSceneItemTypeToken(this).getType());
            // the first page replaces the cached items of this scene
            if (this.activity.pager.getPageInfo()[0] == 1 && this.arList.size() > 0) {
                // Reached only for a non-empty page 1, so an empty first page keeps the old cache.
                SessionManager session = SessionManager.getInstance(this.activity);
                String tableName = DbEntity.getTableName(ArBean.class);
                // Only rows whose tag_id matches this scene are deleted; cached items of other
                // scenes stay.
                session.delete(tableName, "tag_id = ?", new String[]{this.activity.sceneType.getId() + ""});
                DbHelper.insertAll(session.getWritableDatabase(), (DbEntity[]) this.arList.toArray(new DbEntity[this.arList.size()]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.arList;
    }

    @Override
    public void onStart() {
        // Cleared at the start, so the onFinish of a failed request does not show an earlier list
        // again.
        this.arList = null;
    }

    @Override
    public void onNetworkError(Context context) {
        if (this.activity.THIS_ACTIVITY_STATE) {
            this.activity.showShort("网络异常，请稍后重试！");
            // Load-more is switched off after a network error, so scrolling stops requesting
            // pages.
            this.activity.pullRefreshView.setHasMore(false);
        }
    }

    @Override
    public void onFailure(Context context, int status, String msg) {
        if (this.activity.THIS_ACTIVITY_STATE) {
            this.activity.pullRefreshView.setHasMore(false);
        }
    }

    /**
     * Nothing is done here; the list is displayed in onFinish, which also runs after failures.
     */
    @Override
    public void onSuccess(Object result) {
    }

    @Override
    public void onFinish() {
        // The refresh indicator is stopped whether or not the request succeeded.
        if (this.activity.pullRefreshView.isRefreshing()) {
            this.activity.pullRefreshView.stopRefresh();
        }
        // arList is null when the body was not parsed.
        if (this.arList != null) {
            this.activity.showArList(this.arList);
        }
    }

    @Override
    public void onNoData(Context context) {
        if (this.activity.THIS_ACTIVITY_STATE) {
            if (this.activity.pullRefreshView.isRefreshing()) {
                // The message shows only during pull-to-refresh; an empty later page just ends
                // paging quietly.
                this.activity.showShort("该场景下没有魔贴");
            }
            this.activity.pullRefreshView.setHasMore(false);
        }
    }
}
