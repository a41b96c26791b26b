/*
 * Callback that loads the public circle items for OfficialActivitiesDetailsActivity and hands them
 * to the list as rows of two. It shares state with the activity: isBusy is true from onStart until
 * onFinish, and isLoading carries the has-next-page answer into refreshView.setHasMore. While the
 * pager is visible, onStart shows a mask and spinner that onFinish hides again.
 */
package com.pribelor.magics.activity;

import android.content.Context;
import android.view.View;

import com.pribelor.magics.R;
import com.pribelor.magics.entity.PublicCircleDetailsBean;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.util.AppUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LoadPublicCircleDetailsTask extends HttpCallback {
	final OfficialActivitiesDetailsActivity activity;
	List<PublicCircleDetailsBean[]> rows;

	LoadPublicCircleDetailsTask(OfficialActivitiesDetailsActivity activity, String... params) {
		super(params);
		this.activity = activity;
	}

	@Override
	public void onStart() {
		activity.isBusy = true;
		rows = null;
		activity.isLoading = false;
		if (activity.pager.getVisibility() == View.VISIBLE) {
			activity.getView(R.id.maskBar1).setVisibility(View.VISIBLE);
			activity.getView(R.id.progress2).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCancel(Context context) {
		
	}

	@Override
	public void onError(Context context) {
		// An error turns loading more off, whereas onFailure turns it on, so the load-more option
		// stays after a failed request.
		activity.isLoading = false;
	}

	@Override
	public void onFinish() {
		activity.refreshView.setHasMore(activity.isLoading);
		// A pull-to-refresh clears the adapter before updateList runs, so fresh rows replace the
		// old ones instead of being appended.
		if (activity.refreshView.isRefreshing()) {
			activity.refreshView.stopRefresh();
			activity.detailAdapter.clear();
		}
		if (rows != null) {
			activity.updateList(rows);
		}
		if (activity.pager.getVisibility() == View.VISIBLE) {
			activity.getView(R.id.maskBar1).setVisibility(View.GONE);
			activity.getView(R.id.progress2).setVisibility(View.GONE);
			activity.getView(R.id.progressBar1).setVisibility(View.GONE);
		}
		activity.isBusy = false;
	}

	@Override
	public void onFailure(Context context, int errorCode, String message) {
		activity.isLoading = true;
	}

	@Override
	public Object parseResult(String string_result) {
		try {
			JSONObject json = new JSONObject(string_result);
			activity.isLoading = json.getBoolean("hasNextPage");
			JSONArray array = json.getJSONArray("list");
			if (array != null && array.length() > 0) {
				Type type = new PublicCircleDetailsListType(this).getType();
				List<PublicCircleDetailsBean> list = AppUtils.getGson().fromJson(array.toString(), type);
				int count = list.size();
				rows = new ArrayList<PublicCircleDetailsBean[]>();
				PublicCircleDetailsBean[] row = null;
				// group the items into rows of two
				for (int i = 0; i < count; ++i) {
					if ((i & 1) == 0) {
						row = new PublicCircleDetailsBean[2];
						rows.add(row);
						row[0] = list.get(i);
					} else {
						assert(row != null);
						row[1] = list.get(i);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onSuccess(Object result) {
		
	}
}
