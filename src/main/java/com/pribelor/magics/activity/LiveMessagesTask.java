/*
 * HTTP callback that loads a page of live messages for the other-user page and regroups the parsed
 * beans into rows of three. parseResponse fills messageRows and hasMore, and onSuccess hands the
 * rows to showLiveMessages. onFinish stops any refresh, passes hasMore to the refresh view, and
 * shows an empty-data tip when nothing is on screen. A parse error is printed and leaves
 * messageRows null.
 */
package com.pribelor.magics.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.entity.LiveMessageBean;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.util.AppUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class LiveMessagesTask extends HttpCallback {
    final OthersPersonCenterActivity activity;

    LiveMessagesTask(OthersPersonCenterActivity activity, String... params) {
        super(params);
        this.activity = activity;
    }

    /**
     * Stays null when the response has no items or fails to parse; onSuccess and onFinish treat
     * null as nothing loaded.
     */
    List<List<LiveMessageBean>> messageRows;
    boolean hasMore;

    @Override
    public Object parseResponse(String response) {
        try {
            JSONObject root = new JSONObject(response);
            // hasMore is true only when the server's totalPage exceeds the first entry of the
            // circle loader's page array. A missing totalPage reads as 0, giving false.
            this.hasMore = root.optInt("totalPage") > this.activity.circleLoadState.getPage()[0];
            JSONArray items = root.getJSONArray("list");
            Type itemType = (new LiveMessageTypeToken(this)).getType();
            List messages = (List) AppUtils.getGson().fromJson(items.toString(), itemType);
            if (messages != null && messages.size() > 0) {
                this.messageRows = new ArrayList();
                int size = messages.size();
                int count = 0;
                List row = new ArrayList();

                // messages are grouped into rows of three
                for (Iterator iterator = messages.iterator(); iterator.hasNext(); ) {
                    LiveMessageBean bean = (LiveMessageBean) iterator.next();
                    row.add(bean);
                    ++count;
                    // A row closes on every third item or on the last item, so 7 messages give
                    // rows of 3, 3 and 1.
                    if (count % 3 == 0 || count == size) {
                        if (row.size() > 0) {
                            this.messageRows.add(row);
                        }

                        row = new ArrayList();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The returned result is always null; the parsed data reaches onSuccess through the
        // fields.
        return null;
    }

    @Override
    public void onSuccess(Object result) {
        if (this.messageRows != null) {
            this.activity.showLiveMessages(this.messageRows);
        }

    }

    @Override
    public void onFailure(Context context) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
        if (this.activity.refreshView.isRefreshing()) {
            this.activity.refreshView.stopRefresh();
            // While refreshing, the no-data view appears only if this load got nothing and the
            // circle adapter has no groups.
            if ((this.messageRows == null || this.messageRows.size() <= 0) && this.activity.circleAdapter.getGroupCount() == 0) {
                this.activity.getView(R.id.notDataView).setVisibility(View.VISIBLE);
            }
        }

        this.activity.refreshView.setHasMore(this.hasMore);
        TextView tipView = (TextView) this.activity.getView(R.id.notDataView);
        // Whether or not a refresh was running, an empty load with an empty live adapter shows the
        // live-specific tip text.
        if ((this.messageRows == null || this.messageRows.size() <= 0) && this.activity.liveAdapter.getGroupCount() <= 0) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(this.activity.getResources().getString(R.string.others_person_live_not_data_tip));
        }

    }

    @Override
    public void onError(Context context, int code, String message) {
        super.onError(context, code, message);
    }
}
