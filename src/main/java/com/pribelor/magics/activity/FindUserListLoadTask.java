/*
 * HTTP callback for one page of user search results on FindUserListActivity. parseResult builds
 * hotUsers from the "list" array, leaving out the current user, and sets hasMore from "totalPage".
 * onSuccess then shows those users, and onFinish re-enables the input and sets the list's
 * load-more state.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.entity.HotUserBean;
import com.pribelor.magics.entity.UserInfoBean;
import com.dratatec.basic.http.HttpCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FindUserListLoadTask extends HttpCallback {
	List<HotUserBean> hotUsers;
	boolean hasMore;
	final FindUserListActivity activity;

	FindUserListLoadTask(FindUserListActivity activity, String... obj) {
		super(obj);
		this.activity = activity;
	}

	@Override
	public Object parseResult(String res) {
		try {
			// Reset first so that an empty array or a failed parse hands null to showHotUsers
			// rather than the previous page.
			hotUsers = null;
			UserInfoBean me = PribeLorApplication.getUser(activity);
			JSONObject json = new JSONObject(res);
			JSONArray array = json.getJSONArray("list");
			int size = array.length();
			if (size > 0) {
				hotUsers = new ArrayList<HotUserBean>();
				for (int i = 0; i < size; i++) {
					HotUserBean bean = new HotUserBean(
							array.getJSONObject(i));
					if (!me.getId().equals(bean.getId()))
						hotUsers.add(bean);
				}
			}
			// More pages remain when totalPage exceeds the current page in getPageInfo()[0]. For
			// example, totalPage 3 gives true on page 2 and false on page 3; a missing totalPage
			// reads as 0.
			hasMore = json.optInt("totalPage") > activity.loadState.getPageInfo()[0];
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onStart() {
		activity.getView(R.id.findDataProgress).setVisibility(View.VISIBLE);
		activity.keywordInput.setEnabled(false);
	}

	@Override
	public void onSuccess(Object t) {
		activity.showHotUsers(hotUsers);
	}

	@Override
	public void onFinish() {
		activity.getView(R.id.findDataProgress).setVisibility(View.GONE);
		activity.keywordInput.setEnabled(true);
		activity.pullListView.setHasMore(hasMore);
	}
}
