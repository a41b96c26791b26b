/*
 * Callback that fetches one page of subscribed lives for MySubscribeLiveActivity. parseResult
 * fills messages and hasNextPage, and onStart clears them before each request. onFinish applies
 * them to the list and the empty-state view while the activity is active. A first page also
 * replaces the locally stored subscription table, which LoadSubscribeLiveAsync reads back.
 */
package com.pribelor.magics.activity;

import android.content.Context;
import android.view.View;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.callback.MessageHandler;
import com.pribelor.magics.entity.LiveMessageBean;
import com.pribelor.magics.entity.MySubscribeLiveMessageBean;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.db.SessionManager;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.prefs.SharedPrefsHelper;
import com.dratatec.basic.util.AppUtils;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class LoadSubscribeLiveTask extends HttpCallback {
	final MySubscribeLiveActivity activity;
	List<MySubscribeLiveMessageBean> messages;
	boolean hasNextPage;

	LoadSubscribeLiveTask(MySubscribeLiveActivity activity, String... params) {
		super(params);
		this.activity = activity;
	}

	@Override
	public Object parseResult(String string_result) {
		Object result = null;
		Type type = new SubscribeLiveListType(this).getType();

		try {
			JSONObject json = new JSONObject(string_result);
			// optInt yields 0 when a field is missing, so such a response is never treated as page
			// 1 and is never cached.
			int totalPage = json.optInt("totalPage");
			int currentPage = json.optInt("currentPage");
			// More pages exist while totalPage exceeds the first value of dataManager's page info:
			// totalPage 3 against 2 gives true, and against 3 gives false.
			hasNextPage = totalPage > activity.dataManager.getPageInfo()[0];
			JSONArray array = json.getJSONArray("list");
			messages = AppUtils.getGson().fromJson(array.toString(), type);
			
			PribeLorApplication application = PribeLorApplication.getInstance();
			if (messages != null && messages.size() > 0) {
				// the first page replaces the locally cached list
				if (currentPage == 1) {
					String table = MySubscribeLiveMessageBean.getTableNameToUser(application);
					SessionManager session = SessionManager.getInstance(application);
					session.delete(table, null, null);
					DbHelper.insertAll(session.getWritableDatabase(), table, messages.toArray(new MySubscribeLiveMessageBean[messages.size()]));
				}
				
				// The isUpdate flags are only set while the activity is active; otherwise items
				// keep isUpdate as parsed.
				if (activity.THIS_ACTIVITY_STATE) {
					SharedPrefsHelper shared = new SharedPrefsHelper(activity);
					for (LiveMessageBean m : messages) {
						boolean newMessage = "true".equals(shared.getString(MessageHandler.liveNoticeFileName(PribeLorApplication.getCurrentUser().getId()), 
								m.getChannel_id() + ""));
						if (newMessage)
							m.setIsUpdate(true);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// This always returns null; the page data reaches onFinish through the messages field
		// instead.
		return result;
	}

	@Override
	public void onFinish() {
		if (activity.THIS_ACTIVITY_STATE) {
			// The count is taken before any clear, so the empty-state view only appears when the
			// list was already empty and this page brought nothing.
			int itemCount = activity.liveAdapter.getCount();
			boolean refreshing = activity.refreshView.isRefreshing();
			if (refreshing)
				activity.refreshView.stopRefresh();
			
			if (messages != null && messages.size() > 0) {
				if (refreshing)
					activity.liveAdapter.clear();
				activity.getView(R.id.notSubscribeLiveView).setVisibility(View.GONE);
				activity.updateList(messages);
			} else if (itemCount <= 0) {
				activity.getView(R.id.notSubscribeLiveView).setVisibility(View.VISIBLE);
			}
			
			activity.refreshView.setHasMore(hasNextPage);
		}
	}

	@Override
	public void onFailure(Context context, int errorCode, String message) {
		
	}

	@Override
	public void onStart() {
		messages = null;
		hasNextPage = false;
	}

	@Override
	public void onSuccess(Object result) {
		
	}
}
