/*
 * Shows official activities. The locally stored list appears at once; a pull-to-refresh then
 * fetches the server list, which replaces both the local table and the shown rows. The constructor
 * passes the connectivity action to the base class. receiver and onResume call updateNetworkState,
 * which toggles the no-network banner and starts a refresh when connected, idle and empty. isBusy
 * is set in initViews and cleared by message 1 after 800 ms, so network checks cannot start a
 * refresh before that scheduled one. Tapping a row opens its details only once its start time has
 * passed.
 */
package com.pribelor.magics.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.OfficialActivityAdapter;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.entity.OfficialActivitiesBean;
import com.pribelor.magics.view.PullToRefreshTextHeader;
import com.pribelor.magics.view.PullToRefreshView;
import com.dratatec.basic.BaseActivity;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.db.SessionManager;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.http.HttpClient2;
import com.dratatec.basic.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 官方活动
 */
public class OfficialActivitiesActivity extends BaseActivity {
	PullToRefreshView refreshView;
	private OfficialActivityAdapter adapter;
	private ListView listView;

	public OfficialActivitiesActivity() {
		// receiver reacts only to intents with this action.
		super(ConnectivityManager.CONNECTIVITY_ACTION);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_official_activities);
		startClickSleepTime(500);
		initViews();
	}

	private void initViews() {
		setOnClickListener(R.id.topList);
		refreshView = (PullToRefreshView) getView(R.id.lListView);
		refreshView.setHeadAnimation(new PullToRefreshTextHeader());
		listView = (ListView) getView(R.id.lListView1);
		// The stored list is shown before the listeners are set, so the screen fills before any
		// fetch.
		List<OfficialActivitiesBean> localActivities = loadLocalActivities();
		showActivities(localActivities);
		refreshView.setOnRefreshAllListener(new PullToRefreshView.OnRefreshAllListener() {
			public void onRefreshAll() {
				requestActivities();
			}
		});
		refreshView.setOnLoadPagingListener(new PullToRefreshView.OnLoadPagingListener() {
			public void onLoadPaging() {
				// Paging only closes the footer, because the server list is fetched whole.
				refreshView.finishLoading();
			}
		});

		// Blocks updateNetworkState from refreshing, including the check in the first onResume,
		// until message 1 clears the flag.
		isBusy = true;
		securityHandler.sendEmptyMessageDelayed(1, 800);
	}

	private List<OfficialActivitiesBean> loadLocalActivities() {
		List<OfficialActivitiesBean> list = null;
		// A failed query is only logged, and null becomes an empty list.
		try {
			list = DbHelper.query(this, OfficialActivitiesBean.getTableNameToUser(this),
					OfficialActivitiesBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (list == null) {
			list = new ArrayList<OfficialActivitiesBean>();
		}
		return list;
	}

	// 请求服务器获取最新的列表
	final void requestActivities() {
		// Requires a current user for the access token.
		String url = ServiceCodes.getOfficialActivitiesCode(PribeLorApplication.getCurrentUser().getAccessToken());
		HttpClient2.get(this, url, dataCallback);
	}

	private HttpCallback dataCallback = new HttpCallback() {
		public void onPreRequest() {
		}

		public void onSuccess(String data) {
			List<OfficialActivitiesBean> activities = DataUtils.parseActivities(data);
			if (activities != null && activities.size() > 0) {// 有数据返回，更新界面，并更新到本地
				try {
					// Clear then insert, so the table holds exactly the latest server list. A
					// failure in either step is only logged, and the fetched rows are still shown.
					SessionManager.getInstance(OfficialActivitiesActivity.this).clearTable(OfficialActivitiesBean.getTableNameToUser(OfficialActivitiesActivity.this),
							OfficialActivitiesBean.class);
					DbHelper.insertAll(SessionManager.getInstance(OfficialActivitiesActivity.this).getWritableDatabase(),
							OfficialActivitiesBean.getTableNameToUser(OfficialActivitiesActivity.this),
							activities.toArray(new OfficialActivitiesBean[activities.size()]));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// A null or empty result shows an empty list and leaves the stored table as it
				// was.
				activities = new ArrayList<OfficialActivitiesBean>();
			}
			showActivities(activities);
		}

		// Runs after success and failure alike, so the refresh always ends.
		public void onFinish() {
			refreshView.finishLoading();
		}

	};

	public void showActivities(List<OfficialActivitiesBean> list) {
		// The first call creates the adapter and attaches its image queue to scrolling. Later
		// calls replace the rows in place.
		if (adapter == null) {
			adapter = new OfficialActivityAdapter(this, list, this);
			listView.setAdapter(adapter);
			refreshView.setOnScrollListener(adapter.getImageQueue());
		} else {
			adapter.clear();
			adapter.addData(list);
			adapter.notifyDataSetChanged();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { // 返回键
			finishAnim();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
		updateNetworkState();
		// activityBean is the static bean the details screen was opened with. If it is set and
		// rows exist, the list is redrawn.
		if (OfficialActivitiesDetailsActivity.activityBean != null && adapter != null && adapter.getCount() > 0) {
			adapter.notifyDataSetChanged();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			adapter.release();
		}
	}

	protected void handleMessage(int what, Object msg) {
		// Clears isBusy, then starts the scheduled first refresh.
		if (what == 1) {
			isBusy = false;
			refreshView.refresh();
		}
	}

	protected void onViewClick(View v) {
		super.onViewClick(v);
		switch (v.getId()) {
		case R.id.acNode:
			openActivityDetail(StringUtils.parseInt(String.valueOf(v.getTag()), -1));
			break;
		case R.id.topList:
			intent(ActivitiesTopListActivity.class);
			break;
		default:
			break;
		}
	}

	private void openActivityDetail(int position) {
		OfficialActivitiesBean bean = adapter.getItem(position);
		// endTime is the time left until the start. A start 10000 ms from now gives 10000 > 0 and
		// the not-started toast. A start at or before now opens the details, with the bean passed
		// through the static field.
		long endTime = bean.getStart_time() - System.currentTimeMillis();
		if (endTime > 0) {
			showShort(getString(R.string.activities_not_yet_started));
		} else {
			OfficialActivitiesDetailsActivity.activityBean = bean;
			intent(OfficialActivitiesDetailsActivity.class);
		}
	}

	/**
	 * Only connectivity changes are acted on.
	 */
	protected synchronized void receiver(Context context, Intent intent) {
		String action = intent.getAction();
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			updateNetworkState();
		}
	}

	private void updateNetworkState() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// A null active network counts as disconnected and shows the banner.
		if (activeNetworkInfo != null) {
			if (activeNetworkInfo.isConnected()) {
				getView(R.id.notNetwork).setVisibility(View.GONE);
				// Refreshes only when connected, not busy, not already refreshing, and the list is
				// empty.
				if (!isBusy && refreshView != null && !refreshView.isRefreshing()) {
					if (adapter == null || adapter.getCount() == 0) {
						refreshView.refresh();
					}
				}
			} else {
				getView(R.id.notNetwork).setVisibility(View.VISIBLE);
			}
		} else {
			getView(R.id.notNetwork).setVisibility(View.VISIBLE);
		}
	}
}
