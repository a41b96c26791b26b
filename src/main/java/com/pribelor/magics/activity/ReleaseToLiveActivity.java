/*
 * Lists the live channels the user follows so that one can be chosen as a share target. The list
 * comes first from a background load posted as message 5. A pull-to-refresh runs when that load is
 * empty or the last update is more than three minutes old. Tapping a row returns its channel id,
 * name and group to the caller with RESULT_OK.
 */
package com.pribelor.magics.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.ReleaseLiveListAdapter;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.entity.ReleaseLiveListBean;
import com.pribelor.magics.view.PullToRefreshTextHeader;
import com.pribelor.magics.view.PullToRefreshView;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.BasicActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 直播activity 展示所有关注的直播列表
 * 
 */
public class ReleaseToLiveActivity extends BasicActivity {

	PullToRefreshView listView;
	ReleaseLiveListAdapter liveAdapter;
	private AsyncCallback asyncListener;
	com.dratatec.basic.util.Sequence loader;

	/**
	 * Callback for the subscribed-live HTTP request sent by loadSubscribedLives.
	 */
	private com.dratatec.basic.http.HttpCallback dataListener = new ReleaseLiveLoadTask(this);

	/**
	 * 上次更新直播列表时间的缓存键
	 * 
	 */
	String lastUpdateKey(String id) {
		// Example: user id "42" gives the key "LAST_UPDATE_TIME_42", read from the
		// "LAST_UPDATE_TIME_FILE_NAME" preferences.
		return "LAST_UPDATE_TIME_" + id;
	}

	private void initViews() {
		setOnClickListener(R.id.button1);
		setOnClickListener(R.id.button2);
		setOnClickListener(R.id.maskBar2);
		setOnClickListener(R.id.notSubscribeLiveView);
		setOnClickListener(R.id.createLive);// 创建直播

		listView = (PullToRefreshView) getView(R.id.lListView);
		listView.setHeadAnimation(new PullToRefreshTextHeader());
		listView.setOnLoadPagingListener(new ReleaseLiveRefreshListener(this));
		listView.setOnRefreshAllListener(new ReleaseLiveLoadMoreListener(this));
		ArrayList<ReleaseLiveListBean> lives = new ArrayList<ReleaseLiveListBean>();
		liveAdapter = new ReleaseLiveListAdapter(this, lives, this);
		listView.setAdapter(liveAdapter);
		// The adapter starts empty and is filled when message 5 arrives.
		startAsyncTask(5);
	}

	/**
	 * 请求关注的直播列表
	 */
	public void loadSubscribedLives(int[] idList) {
		// The user's access token is what is sent as the user id in the request code.
		String userId = PribeLorApplication.getUser(this).getAccessToken();
		String code = ServiceCodes.getMySubscribeLiveCode2(userId, idList);
		com.dratatec.basic.http.HttpClient2.request(this, code, dataListener);
	}

	/**
	 * 选择直播
	 * 
	 * @param position
	 */
	private void selectLive(int position) {
		// The position comes from the row's tag, and a tag that cannot be parsed gives -1. If no
		// bean is found, the user is asked to refresh instead of returning.
		ReleaseLiveListBean bean = liveAdapter.getItem(position);
		if (bean != null) {
			// Writes the result extras that ReleaseActivity.onActivityResult reads, and all three
			// must be non-null there.
			Intent intent = getIntent();
			intent.putExtra("listImGroup", bean.getListImGroup());
			intent.putExtra("channel_id", bean.getId() + "");
			intent.putExtra("channel_name", bean.getName());
			setResult(RESULT_OK, intent);
			finishAnim(R.anim.camera_finish_anim_in, R.anim.scale_out_anim);
		} else {
			showShort("列表失效，请刷新列表后重试！");
		}
	}

	/**
	 * Appends to the existing rows rather than replacing them, and ignores null or empty lists.
	 */
	void showLives(List<ReleaseLiveListBean> lives) {
		if (lives == null || lives.size() == 0)
			return;
		liveAdapter.addData(lives);
		liveAdapter.notifyDataSetChanged();
	}

	@Override
	protected void handleMessage(int what, Object msg) {
		switch (what) {
		case 2:
			listView.startRefresh();
			break;
		case 5:
			List<ReleaseLiveListBean> lives = (List<ReleaseLiveListBean>) msg;
			showLives(lives);

			if (lives == null || lives.size() == 0) {
				listView.startRefresh();
			} else {
				String lastTimeStampStr = queryFromSharedPreferences("LAST_UPDATE_TIME_FILE_NAME",
						lastUpdateKey(PribeLorApplication.getCurrentUser().getId()));
				long currentTimeStamp = System.currentTimeMillis();
				long lastTimeStamp = com.dratatec.basic.util.StringUtils.parseLong(lastTimeStampStr, 0L);
				// 3 * 60 * 1000 is 180000 ms. A missing stored time parses as 0, so that case
				// always refreshes, 200 ms later.
				if ((currentTimeStamp - lastTimeStamp) > 3 * 60 * 1000) {
					securityHandler.sendEmptyMessageDelayed(2, 200);
				}
			}

			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_to_live);
		startClickSleepTime(500);
		loader = com.dratatec.basic.util.Sequence.create();
		this.loader.setMax(80);
		asyncListener = new ReleaseLiveDbLoader(this);
		setAsynchronous(asyncListener);
		initViews();
	}

	@Override
	protected void onDestroy() {
		if (liveAdapter != null)
			liveAdapter.release();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finishAnim(R.anim.camera_finish_anim_in, R.anim.scale_out_anim);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
		// A one-shot application flag asks for a refresh and is cleared so it fires only once.
		if (PribeLorApplication.cacheBool) {
			securityHandler.sendEmptyMessageDelayed(2, 300);
			PribeLorApplication.cacheBool = false;
		}
	}

	@Override
	protected void onViewClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finishAnim(R.anim.camera_finish_anim_in, R.anim.scale_out_anim);
			break;

		case R.id.notSubscribeLiveView:
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("isSubscribe", true);
			intent(SubscribeLiveActivity.class, map);
			break;
		case R.id.liveNode:
			// Rows carry their adapter position as a tag.
			int position = com.dratatec.basic.util.StringUtils.parseInt(String.valueOf(v.getTag()), -1);
			selectLive(position);
			break;
		}
	}

}
