/*
 * Shows a server-fed list of activities with pull-down refresh and pull-up paging. The first
 * resume runs loadingContent, whose worker thread fills the static Utils.mActivityContent cache.
 * Messages 5 and 0 show the loading dialog and then parse that JSON into an adapter on the main
 * thread. A pull-down refetches the newest page and replaces the adapter's list, then message 4
 * stamps the header. A pull-up requests older rows below mMaxId and appends them, then message 3
 * ends the footer. mMaxId is shared by all these paths and is reset to -1 before each fresh fetch.
 */
package com.pribelor.magics.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.ActivityListAdapter;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.common.PullToRefreshView;
import com.pribelor.magics.dialog.DialogUpload;
import com.pribelor.magics.entity.Activity;
import com.pribelor.magics.model.ActivityModel;
import com.pribelor.magics.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ActivityFragment extends Fragment implements  
PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private PullToRefreshView mPullToRefreshView;
	private JSONObject mUserInfo;
	private DialogUpload mDup;
	private Handler mHandler;
	private View mView;
	private ListView mListView;
	/**
	 * Page size, sent as the rows parameter on every request.
	 */
	private static final String ROWS = "10";
	/**
	 * -1 while no page has been parsed; afterwards it is sinceId - 1 of the last response, so
	 * sinceId 41 makes the next pull-up ask for maxId 40. Worker threads and the main-thread
	 * handler both write it.
	 */
	private int mMaxId = -1;
	/**
	 * When true, loadingContent fetches again even if Utils.mActivityContent already holds a
	 * response.
	 */
	private boolean mRefreshFlag = false;
	/**
	 * Stays null until a first load or a pull-down parses a response; messages 3 and 4 check for
	 * null before notifying it.
	 */
	private ActivityListAdapter activityListAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.view_activity, null);
		setupView();
		setupListener();
		return mView;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName()); 
		if (activityListAdapter != null) {
			// Lets the adapter drop its cache each time the page pauses.
			activityListAdapter.clearCache();
		}
	}

	@Override
	public void onResume() {
		// mHandler is created only inside loadingContent, so the initial load runs once per
		// fragment instance and later resumes keep the current list.
		if (mHandler == null) {
			loadingContent();
		}
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	/*
	 * 初始化视图
	 */
	private void setupView() {
		mListView = (ListView) mView.findViewById(R.id.lvActivity);
		mPullToRefreshView = (PullToRefreshView) mView.findViewById(R.id.pullToRefreshView);
	}

	/*
	 * 设置控件监听器
	 */
	private void setupListener() {
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}

	/*
	 * 请求数据
	 */
	private void loadingContent() {
		mMaxId = -1;
		// Built here on the main thread, so every message and post below runs on the UI thread in
		// the order sent.
		mHandler = new MyHandler();
		mUserInfo = ((PribeLorApplication) getActivity()
				.getApplicationContext()).getUserInfo();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Message 5 creates and shows mDup; it is queued before message 0, which dismisses
				// mDup, so the dialog exists by then.
				mHandler.sendEmptyMessage(5);
				Map<String, String> params = new HashMap<String, String>();
				params.put("maxId", "-1");
				params.put("mark", "");
				params.put("rows", ROWS);
				// The response is cached statically, so a new fragment instance reuses the last
				// one without a network call unless mRefreshFlag is set.
				if (Utils.mActivityContent == null
						|| mRefreshFlag) {
					Utils.mActivityContent = ActivityModel.getActivityList(params);
				}
				Log.d("TAG", "Utils.mActivityContent="+Utils.mActivityContent);
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// With mMaxId still -1 no page has loaded, so nothing is requested and only
					// message 3 runs to close the footer.
					if (mMaxId > -1) {
						Map<String, String> params = new HashMap<String, String>();
						params.put("maxId", mMaxId + "");
						params.put("mark", "");
						params.put("rows", ROWS);
						// 请求加载更多的数据
						String content = ActivityModel.getActivityList(params);
						JSONArray jsonObjs = new JSONObject(content)
								.getJSONArray("activities");
						mMaxId = new JSONObject(content).getInt("sinceId") - 1;
						int length = jsonObjs.length();
						for (int i = 0; i < length; i++) {
							JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
							String image = jsonObj.optString("image");
							String title = jsonObj.optString("title");
							String id = jsonObj.optString("id");
							String description = jsonObj.optString("description");
							String tags = jsonObj.optString("tags");
							// Missing fields fall back to the org.json defaults: an empty string
							// for text and 0 for mark and ctime.
							int mark = jsonObj.optInt("mark");
							long ctime = jsonObj.optLong("ctime");
							final Activity activity = new Activity();
							activity.setCtime(ctime);
							activity.setDescription(description);
							activity.setId(id);
							activity.setImage(image);
							activity.setMark(mark);
							activity.setTags(tags);
							activity.setTitle(title);
							// Items are appended on the main thread, ahead of message 3, which
							// then tells the list view about them.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									activityListAdapter.addActivityItem(activity);
								}
							});
						}
					}
					mHandler.sendEmptyMessage(3);
				} catch (Exception e) {
					e.printStackTrace();
					// A failed request or parse still sends 3 so the footer spinner stops; items
					// already posted stay appended.
					mHandler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	/**
	 * 刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mMaxId = -1;
					Map<String, String> params = new HashMap<String, String>();
					params.put("maxId", mMaxId + "");
					params.put("mark", "");
					params.put("rows", ROWS);
					// Overwrites the shared cache, so the fresh page is also what a later fragment
					// instance loads from.
					Utils.mActivityContent = ActivityModel
							.getActivityList(params);
					JSONArray jsonObjs = new JSONObject(
							Utils.mActivityContent)
							.getJSONArray("activities");
					mMaxId = new JSONObject(Utils.mActivityContent)
							.getInt("sinceId") - 1;
					int length = jsonObjs.length();
					List<Activity> list = new ArrayList<Activity>();
					for (int i = 0; i < length; i++) {
						JSONObject jsonObj = (JSONObject) jsonObjs
								.opt(i);
						String image = jsonObj.optString("image");
						String title = jsonObj.optString("title");
						String id = jsonObj.optString("id");
						String description = jsonObj
								.optString("description");
						String tags = jsonObj.optString("tags");
						int mark = jsonObj.optInt("mark");
						long ctime = jsonObj.optLong("ctime");
						Activity activity = new Activity();
						activity.setCtime(ctime);
						activity.setDescription(description);
						activity.setId(id);
						activity.setImage(image);
						activity.setMark(mark);
						activity.setTags(tags);
						activity.setTitle(title);
						list.add(activity);
					}
					final List<Activity> result = list;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// If the first load failed there is no adapter yet, so the pull-down
							// creates and attaches one.
							if (activityListAdapter == null) {
								activityListAdapter = new ActivityListAdapter(getActivity(), result);
								mListView.setAdapter(activityListAdapter);
							} else {
								activityListAdapter.setActivityList(result);
							}
						}
					});
					// Queued after the list swap posted above, so the header completes and the
					// list is notified with the new rows.
					mHandler.sendEmptyMessage(4);
				} catch (Exception e) {
					e.printStackTrace();
					// Errors still complete the header refresh; the old list stays in place.
					mHandler.sendEmptyMessage(4);
				}
			}
		}).start();
	}

	/**
	 * Runs each step on the UI thread by code: 0 builds the list from the cached response, 3 ends
	 * a pull-up, 4 ends a pull-down with a timestamp, 5 shows the loading dialog.
	 */
	class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 0) {
					if (mDup.isShowing()) {
						mDup.dismiss();
					}
					if (Utils.mActivityContent != null
							&& Utils.mActivityContent.indexOf("\"code\":200") != -1) {
						JSONArray	jsonObjs = new JSONObject(Utils.mActivityContent)
								.getJSONArray("activities");
						int length = jsonObjs.length();
						mMaxId = new JSONObject(Utils.mActivityContent).getInt("sinceId") - 1;
						List<Activity> list = new ArrayList<Activity>();
						for (int i = 0; i < length; i++) {
							JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
							String image = jsonObj.optString("image");
							String title = jsonObj.optString("title");
							String id = jsonObj.optString("id");
							String description = jsonObj.optString("description");
							String tags = jsonObj.optString("tags");
							int mark = jsonObj.optInt("mark");
							long ctime = jsonObj.optLong("ctime");
							Activity activity = new Activity();
							activity.setCtime(ctime);
							activity.setDescription(description);
							activity.setId(id);
							activity.setImage(image);
							activity.setMark(mark);
							activity.setTags(tags);
							activity.setTitle(title);
							list.add(activity);
						}
						// The adapter is created here, or by a pull-down when this first load
						// failed. Both refresh handlers write into it.
						activityListAdapter = new ActivityListAdapter(getActivity(), list);
						mListView.setAdapter(activityListAdapter);
					}
				} else if (msg.what == 3) {
					mPullToRefreshView.onFooterRefreshComplete();
					if (activityListAdapter != null) {
						activityListAdapter.notifyDataSetChanged();
					}
				} else if (msg.what == 4) {
					// The header shows the refresh time, e.g. 14:05:09 after the update_of text.
					DateFormat df1 = new SimpleDateFormat("HH:mm:ss");
					String reTime = df1.format(new Date());
					mPullToRefreshView.onHeaderRefreshComplete(" "+ getResources().getString(R.string.update_of) + reTime);
					if (activityListAdapter != null) {
						activityListAdapter.notifyDataSetChanged();
					}
				} else if (msg.what == 5) {
					mDup = new DialogUpload(getActivity(),R.string.loading_str);
					mDup.setCanceledOnTouchOutside(false);
					mDup.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
}
