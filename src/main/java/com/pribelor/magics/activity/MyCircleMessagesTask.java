/*
 * HTTP callback that loads the friend's circle messages, grouped by day, for the other-user page.
 * parseResponse turns each day object into a MyCircleMessageBean whose data list Gson builds from
 * "list_hMsg". On the first page it also replaces that user's cached rows in the local database
 * and stores a refresh time. onSuccess passes the list to showCircleMessages. onStart clears
 * permissionState, onError sets it to 1 on HTTP 400, and onFinish uses it to choose between a
 * no-permission tip, a no-data tip or hiding the tip.
 */
package com.pribelor.magics.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.entity.MyCircleMessageBean;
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

class MyCircleMessagesTask extends HttpCallback {
    final OthersPersonCenterActivity activity;

    MyCircleMessagesTask(OthersPersonCenterActivity activity, String... params) {
        super(params);
        this.activity = activity;
    }

    List<MyCircleMessageBean> messageList;
    /**
     * 0 means normal and 1 means the server answered 400. It is reset in onStart so an earlier
     * denial does not carry into a new request.
     */
    private int permissionState;
    boolean hasMore;

    @Override
    public Object parseResponse(String response) {
        this.messageList = null;
        Type itemType = (new MyCircleMessageTypeToken(this)).getType();
        // The list is created before parsing, so onSuccess receives a list even if parsing fails.
        // That list may be empty or hold only the days parsed before the exception.
        this.messageList = new ArrayList();

        try {
            JSONObject root = new JSONObject(response);
            // hasMore is true only when totalPage exceeds the loader's current page. A missing
            // totalPage reads as 0, giving false.
            this.hasMore = root.optInt("totalPage") > this.activity.circleLoadState.getPage()[0];
            JSONArray days = root.getJSONArray("list");
            int length = days.length();

            for (int i = 0; i < length; ++i) {
                JSONObject day = days.getJSONObject(i);
                String indexDay = day.optString("index_day");
                MyCircleMessageBean bean = new MyCircleMessageBean();
                bean.setIndexDay(indexDay);
                // Each bean is tagged with friendId, the same key used below to delete this user's
                // cached rows.
                bean.setUserId(this.activity.friendId);
                JSONArray items = day.getJSONArray("list_hMsg");
                List data = (List) AppUtils.getGson().fromJson(items.toString(), itemType);
                bean.setData(data);
                this.messageList.add(bean);
            }

            // the first page replaces the cached messages of this user
            if (this.activity.circleLoadState.getPage()[0] == 1 && this.messageList.size() > 0) {
                this.activity.saveCache("LAST_REFRESH_TIME_KEY_OTHER_" + this.activity.friendId, System.currentTimeMillis() + "");
                SessionManager database = SessionManager.getInstance(PribeLorApplication.getInstance());
                String tableName = MyCircleMessageBean.getTableNameToUser(PribeLorApplication.getInstance());
                // This user's rows are deleted before the new ones are saved, so the cache holds
                // only the latest first page. Later pages never write to it.
                database.delete(tableName, "userId = ?", new String[]{this.activity.friendId});
                DbHelper.save(database.getWritableDatabase(), tableName, (DbEntity[]) this.messageList.toArray(new DbEntity[this.messageList.size()]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onSuccess(Object result) {
        if (this.messageList != null) {
            this.activity.showCircleMessages(this.messageList);
        }

    }

    @Override
    public void onFailure(Context context) {
    }

    @Override
    public void onStart() {
        this.permissionState = 0;
    }

    @Override
    public void onFinish() {
        if (this.activity.refreshView.isRefreshing()) {
            this.activity.refreshView.stopRefresh();
            if ((this.messageList == null || this.messageList.size() <= 0) && this.activity.circleAdapter.getGroupCount() == 0) {
                this.activity.getView(R.id.notDataView).setVisibility(View.VISIBLE);
            }
        }

        this.activity.refreshView.setHasMore(this.hasMore);
        TextView tipView = (TextView) this.activity.getView(R.id.notDataView);
        // A permission denial takes priority: any groups already shown are cleared, and the
        // no-permission text replaces them.
        if (this.permissionState == 1) {
            if (this.activity.circleAdapter.getGroupCount() > 0) {
                this.activity.circleAdapter.clear();
                this.activity.circleAdapter.notifyDataSetChanged();
            }

            tipView.setVisibility(View.VISIBLE);
            tipView.setText(this.activity.getResources().getString(R.string.circle_not_permission_tip));
        } else if ((this.messageList == null || this.messageList.size() <= 0) && (this.activity.circleAdapter == null || this.activity.circleAdapter.getGroupCount() <= 1)) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(this.activity.getResources().getString(R.string.circle_not_data_tip));
        } else {
            tipView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onError(Context context, int code, String message) {
        // Only 400 is treated as a permission denial. Other errors leave the state at 0 and are
        // otherwise ignored here.
        if (code == 400) {
            this.permissionState = 1;
        }

    }
}
