/*
 * HTTP callback for the top activities list. parseResponse reads the "list" array into topList,
 * marks entries whose encrypted huid appears in the local friend table, and replaces the stored
 * table rows with the new list. onFinish stops any running refresh and, if topList has items,
 * replaces the adapter's data with it. resetState clears topList.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.entity.ActivitiesListTopBean;
import com.pribelor.magics.entity.FriendBean;
import com.pribelor.magics.utils.TripleDesCipher;
import com.google.gson.Gson;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.db.SessionManager;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.util.AppUtils;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TopActivitiesLoader extends HttpCallback {
    final ActivitiesTopListActivity topListActivity;
    List<ActivitiesListTopBean> topList;
    TopActivitiesLoader(ActivitiesTopListActivity loadingActivity, String... value) {
        super(value);
        topListActivity= loadingActivity;

    }

    @Override
    public void onSuccess(Object bean) {
    }

    @Override
    public void onFinish() {
        // The refresh indicator is stopped whether or not any data arrived.
        if (topListActivity.refreshView.isRefreshing()) {
            topListActivity.refreshView.stopRefresh();
        }
        // An empty or missing list leaves the adapter's current data in place.
        if (topList != null && topList.size() > 0) {
            topListActivity.adapter.clearData();
            topListActivity.adapter.addAll(topList);
            topListActivity.adapter.notifyDataSetChanged();
        }

    }

    @Override
    public Object parseResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray array = jsonObject.getJSONArray("list");

            // The token's type gives Gson the generic element type for the list.
            Type type = new ActivitiesListTypeToken(this).getType();
            Gson g2 = AppUtils.getGson();
            topList = g2.fromJson(array.toString(), type);
            if (topList != null && topList.size() > 0) {
                SessionManager sm = SessionManager.getInstance(PribeLorApplication.getInstance());
                String sql = "select huid from "
                        + FriendBean.getTableNameToUser(PribeLorApplication
                        .getInstance());
                // Friend huids are compared in encrypted form. Each entry's huid is therefore
                // encrypted before the lookup, and a match sets isFriend to 1.
                List<String> huids = DbHelper.getColumnValues(sm.query(sql, null), "huid");
                if (huids != null && huids.size() > 0) {
                    // An encryption error stops the marking at that entry, but the list is still
                    // stored below.
                    try {
                        // process encryption
                        for (ActivitiesListTopBean bean : topList) {
                            String encHuid = TripleDesCipher.encrypt(bean.getHuid() + "");
                            if (huids.contains(encHuid)) {
                                bean.setIsFriend(1);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // The table is cleared and refilled only when the new list has entries, so an
                // empty reply keeps the old rows.
                sm.delete(ActivitiesListTopBean.getTableNameToUser(), null,null);
                //add data to local database
                DbHelper.insertAll(sm.getWritableDatabase(), ActivitiesListTopBean.getTableNameToUser(),
                        topList.toArray(new ActivitiesListTopBean[topList.size()]));
            }
        } catch (JSONException e) {
            // A reply with no "list" array is printed here. topList then keeps whatever value it
            // held before.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void resetState() {
        // Clears the parsed list, so onFinish changes nothing until the next parse fills it.
        topList = null;
    }


}
