/*
 * Fetches one group's item list for ArSelectedActivity over HTTP, caches it and shows it.
 * parseResponse reads the "list" array into arList and replaces the database rows for
 * activity.pendingGroupId. onSuccess then records the fetch time and hands arList to showArs.
 * onFinish hides the progress view and shows an error tip if nothing is listed. pendingGroupId is
 * read in several of these callbacks, so it must keep one value for the whole request.
 */
package com.pribelor.magics.activity;

import android.view.View;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.ar.ArBean;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.util.AppUtils;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

class ArGroupLoadTask2 extends HttpCallback {
    private List<ArBean> arList;
    final ArSelectedActivity activity;

    ArGroupLoadTask2(ArSelectedActivity activity, String... params) {
        super(params);
        this.activity = activity;
    }

    @Override
    public Object parseResponse(String result) {
        Type type = new ArGroupTypeToken(this).getType();
        try {
            // A missing "list" key throws here, and the catch below swallows it, so this call does
            // not assign arList.
            this.arList = (List) AppUtils.getGson().fromJson(new JSONObject(result).get("list").toString(), type);
            // Old rows for the group are deleted before the save, so the cache holds only this
            // response's items.
            this.activity.database.deleteByPid(this.activity.pendingGroupId);
            for (ArBean ar : this.arList) {
                // Each item is tagged with the group id, so the next refresh's deleteByPid finds
                // it.
                ar.setPid(this.activity.pendingGroupId);
            }
            this.activity.database.saveAll(this.arList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The parsed list reaches onSuccess through arList, not through this return value.
        return null;
    }

    @Override
    public void onStart() {
        this.activity.getView(R.id.arGroupProgress).setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccess(Object result) {
        // An empty or failed parse leaves the current items on screen and writes no timestamp.
        if (this.arList != null && this.arList.size() > 0) {
            // The time is stored as millisecond text under "ar_pid_" plus the group id; group 7,
            // for example, gives "ar_pid_7".
            this.activity.saveToSharedPreferences("ar_update_time_file", "ar_pid_" + this.activity.pendingGroupId, System.currentTimeMillis() + "");
            this.activity.showArs(this.arList);
        }
    }

    @Override
    public void onFinish() {
        this.activity.getView(R.id.arGroupProgress).setVisibility(View.GONE);
        TextView tipsView = (TextView) this.activity.getView(R.id.atNotDataView);
        // The tip is reset to hidden and not clickable on every finish, whatever an earlier state
        // set.
        tipsView.setOnClickListener(null);
        tipsView.setVisibility(View.GONE);
        // The error text shows only when the adapter is empty after this load, so older items on
        // screen suppress it.
        if (this.activity.arAdapter.getCount() <= 0) {
            tipsView.setText(this.activity.getString(R.string.data_find_error_text));
            tipsView.setVisibility(View.VISIBLE);
        }
    }
}
