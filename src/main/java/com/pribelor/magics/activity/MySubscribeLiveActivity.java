/*
 * Lists the live channels the user subscribes to, merging rows stored locally with pages fetched
 * from the server through a Sequence pager whose max is set to 80. On create, async task 5 reads
 * the local table, message 3 hides the menu after 400 ms and message 2 starts a refresh after 800
 * ms. A refresh clears the adapter and requests the first page; paging requests the next ids until
 * hasNext is false. asynchronousData mirrors the shown rows by position, so an unsubscribe removes
 * the same index from the adapter, that list and the local table. A long press records
 * selectedPosition and shows the action mask, whose first button unsubscribes that row.
 */
package com.pribelor.magics.activity;

import android.animation.Animator;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.SubscribeLiveAdapter;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.audio.ProgressMask;
import com.pribelor.magics.callback.MessageHandler;
import com.pribelor.magics.entity.LiveMessageBean;
import com.pribelor.magics.entity.MySubscribeLiveMessageBean;
import com.pribelor.magics.view.PullToRefreshTextHeader;
import com.pribelor.magics.view.PullToRefreshView;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.BaseActivity;
import com.dratatec.basic.anim.AnimationFactory;
import com.dratatec.basic.anim.DelayedAnimation;
import com.dratatec.basic.views.anim.ViewAnimator;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.db.SessionManager;
import com.dratatec.basic.http.ContentTypes;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.http.HttpClient2;
import com.dratatec.basic.prefs.SharedPrefsHelper;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.NotificationHelper;
import com.dratatec.basic.util.Sequence;
import com.dratatec.basic.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的直播
 */
public class MySubscribeLiveActivity extends BaseActivity implements View.OnLongClickListener {
	PullToRefreshView refreshView;
	SubscribeLiveAdapter liveAdapter;
	ProgressMask liveHelper;
	/**
	 * True between onResume and onPause.
	 */
	public static boolean isForeground;
	/**
	 * Set by a long press and again in unsubscribeLive. The unsubscribe success callback removes
	 * this index from both lists.
	 */
	int selectedPosition;
	/**
	 * The moreNode view returned by setOnClickListener. showMask, hideMask and message 3 change
	 * its visibility.
	 */
	View menuView;
	Sequence dataManager;

	private HttpCallback liveListCallback = new HttpCallback() {
		public void onPreRequest() {
		}

		// A refresh replaces the shown rows, a later page is appended. A null or empty parse adds
		// nothing and is not stored.
		public void onSuccess(String data) {
			List<MySubscribeLiveMessageBean> list = DataUtils.parseMySubscribeLive(data);
			// finishRefresh is only called in onFinish, so isRefreshing here still tells a
			// first-page response apart from a paging one.
			if (refreshView.isRefreshing()) {
				liveAdapter.clear();
				liveAdapter.notifyDataSetChanged();
			}
			updateList(list);
			if (list != null) {
				if (refreshView.isRefreshing() || getAsynchronousData() == null) {
					setAsynchronousData(list);
				} else {
					getAsynchronousData().addAll(list);
				}
			}
		}

		public void onError(Exception e) {
			// Rows already shown are kept; only a toast is shown.
			showShort(getString(R.string.data_loading_error_text));
		}

		public void onFinish() {
			// Ends the pull state after success and error alike.
			refreshView.finishRefresh();
		}
	};
	/** The rows last stored locally or fetched, by position; unsubscribe removes from it. */
	private ArrayList<MySubscribeLiveMessageBean> asynchronousData;

	/**
	 * Always stores a copy, so later adapter changes do not alter it. The list must be non-null,
	 * because the copy constructor rejects null.
	 */
	private void setAsynchronousData(List<MySubscribeLiveMessageBean> list) {
		asynchronousData = new ArrayList<MySubscribeLiveMessageBean>(list);
	}

	private ArrayList<MySubscribeLiveMessageBean> getAsynchronousData() {
		return asynchronousData;
	}

	/**
	 * Task 5 reads the locally stored subscriptions; handleMessage 5 appends them to the list.
	 */
	private AsyncCallback asyncCallback = new AsyncCallback() {
		@Override
		public Object async(int what, Object arg) {
			// Reads every stored row of this user's table. The result is returned even when null
			// or empty, and updateList ignores both.
			List<MySubscribeLiveMessageBean> list = DbHelper.findAll(MySubscribeLiveActivity.this,
					MySubscribeLiveMessageBean.getTableNameToUser(MySubscribeLiveActivity.this), MySubscribeLiveMessageBean.class);
			// An empty table leaves the fetched rows in place.
			if (list != null && list.size() > 0) {
				setAsynchronousData(list);
			}
			return list;
		}
	};

	/**
	 * The adapter is built with an empty list before any data arrives, so the refresh and paging
	 * callbacks always have one to fill. It shares securityHandler.
	 */
	private void initViews() {
		setOnClickListener(R.id.button1);
		setOnClickListener(R.id.button2);
		setOnClickListener(R.id.maskBar2);
		setOnClickListener(R.id.notSubscribeLiveView);
		setOnClickListener(R.id.createLive);
		menuView = setOnClickListener(R.id.moreNode);
		refreshView = (PullToRefreshView) getView(R.id.lListView);
		refreshView.setHeadAnimation(new PullToRefreshTextHeader());
		refreshView.setOnRefreshAllListener(new PullToRefreshView.OnRefreshAllListener() {
			public void onRefreshAll() {
				List<MySubscribeLiveMessageBean> datas = liveAdapter.getData();
				// With no rows yet, a pull also reloads the local data. The first page is then
				// fetched from the server.
				if (datas == null || datas.size() < 1) {
					startAsyncTask(5);
				}
				fetchSubscribedLives(dataManager.firstPage());
			}
		});
		refreshView.setOnLoadPagingListener(new PullToRefreshView.OnLoadPagingListener() {
			public void onLoadPaging() {
				// With no further page, only the loading footer is closed and no request is sent.
				boolean hasNext = dataManager.hasNext();
				if (!hasNext) {
					refreshView.finishLoading();
					return;
				}
				// next() gives the ids for the following page, which go into the request URL.
				int[] next = dataManager.next();
				fetchSubscribedLives(next);
			}
		});
		ArrayList<MySubscribeLiveMessageBean> emptyList = new ArrayList<MySubscribeLiveMessageBean>();
		liveAdapter = new SubscribeLiveAdapter(this, emptyList, this, this);
		liveAdapter.setHandler(securityHandler);
		refreshView.setAdapter(liveAdapter);
		liveHelper = new ProgressMask(this);
		// Message 3 hides the menu at 400 ms, message 2 starts the first refresh at 800 ms, and
		// the local read starts now.
		securityHandler.sendEmptyMessageDelayed(2, 800);
		securityHandler.sendEmptyMessageDelayed(3, 400);
		startAsyncTask(5);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_subscribe_live);
		startClickSleepTime(500);
		// Created before initViews because the refresh and paging listeners use it.
		dataManager = Sequence.create();
		dataManager.setMax(80);
		NotificationHelper.cancel(1002);
		// Must be set before initViews, which starts task 5.
		setAsynchronous(asyncCallback);
		initViews();
		// The tip stays until liveTipView is tapped, which saves live_first_start_key.
		// setOnClickListener also returns the view made visible here.
		if (!isExists("live_first_start_key")) {
			setOnClickListener(R.id.liveTipView).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Appends to the adapter. A null or empty list returns without a redraw.
	 */
	void updateList(List<MySubscribeLiveMessageBean> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		liveAdapter.addData(list);
		liveAdapter.notifyDataSetChanged();
	}

	protected void onDestroy() {
		if (liveAdapter != null) {
			liveAdapter.release();
		}
		super.onDestroy();
	}

	public void fetchSubscribedLives(int[] messIds) {
		// The access token and page ids both go into the URL, so getUser(this) must return a user.
		String url = ServiceCodes.getMySubscribeLiveCode(PribeLorApplication.getUser(this).getAccessToken(), messIds);
		HttpClient2.get(this, url, liveListCallback);
	}

	protected void handleMessage(int what, Object msg) {
		if (what == 2) {
			refreshView.refresh();
		} else if (what == 3) {
			menuView.setVisibility(View.GONE);
		} else if (what == 5) {
			// What 5 carries the list returned by the local read.
			updateList((List<MySubscribeLiveMessageBean>) msg);
		}
	}

	protected void onViewClick(View v) {
		super.onViewClick(v);
		switch (v.getId()) {
		case R.id.liveNode:
			// The row's tag holds its position; a tag that does not parse gives -1.
			openLivePreview(StringUtils.parseInt(String.valueOf(v.getTag()), -1));
			break;
		case R.id.button1:
			// Hides the mask first, then unsubscribes the row chosen by the last long press.
			hideMask();
			unsubscribeLive(selectedPosition);
			break;
		case R.id.button2:
		case R.id.maskBar2:
			hideMask();
			break;
		case R.id.liveTipView:
			v.setVisibility(View.GONE);
			// Saving the key stops the tip from showing again.
			saveCache("live_first_start_key", "1");
			break;
		case R.id.createLive:
		case R.id.notSubscribeLiveView:
			intent(SubscribeLiveActivity.class);
			break;
		default:
			break;
		}
	}

	private void openLivePreview(int position) {
		LiveMessageBean item = liveAdapter.getItem(position);
		if (item != null) {
			SharedPrefsHelper prefs = new SharedPrefsHelper(this);
			// A row flagged as updated has its channel entry removed from the per-user live-notice
			// prefs, and the home circle list is set to refresh on resume. The flag is cleared
			// either way and the rows are redrawn.
			if (item.isUpdate()) {
				prefs.remove(MessageHandler.liveNoticeFileName(PribeLorApplication.getCurrentUser().getId()),
						item.getChannel_id() + "");
				HomeCircleFragment.refreshOnResume = true;
			}
			item.setIsUpdate(false);
			liveAdapter.notifyDataSetChanged();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("channelId", item.getChannel_id() + "");
			map.put("channelName", item.getChannel_name());
			map.put("state", "0");
			intent(LiveMessagePreviewActivity.class, map, R.anim.push_left_in, R.anim.fade2_out_08);
		} else {
			showShort("列表失效，请刷新列表后重试！");
		}
	}

	// 取消订阅
	private void unsubscribeLive(int position) {
		LiveMessageBean item = liveAdapter.getItem(position);
		if (item != null) {
			selectedPosition = position;
			// The notice entry is removed before the request is sent, so it is gone even if the
			// request fails.
			SharedPrefsHelper prefs = new SharedPrefsHelper(this);
			prefs.remove(MessageHandler.liveNoticeFileName(PribeLorApplication.getCurrentUser().getId()), item.getChannel_id()
					+ "");
			String url = ServiceCodes.getLiveUnSubscribeCode(item.getChannel_id() + "");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("access_token", PribeLorApplication.getUser(this).getAccessToken());
			// Sets the content type through a static call before the post. The body is a JSON
			// object holding only access_token.
			ContentTypes.setContentType("application/json");
			HttpClient2.post(url, this, AppUtils.getGson().toJson(map), unsubscribeCallback);
		} else {
			showShort("列表失效，请刷新列表后重试！");
		}
	}

	private HttpCallback unsubscribeCallback = new HttpCallback() {
		public void onPreRequest() {
		}

		public void onSuccess(String data) {
			Result bean = AppUtils.getGson().fromJson(data, Result.class);
			// On success the same index leaves the adapter and asynchronousData, and the removed
			// bean is deleted from the local table.
			if (bean.isOk()) {
				liveAdapter.removeIndex(selectedPosition);
				ArrayList<MySubscribeLiveMessageBean> asyncData = getAsynchronousData();
				if (asyncData == null) {// 为空则不处理
					return;
				}
				// A remove that throws, such as for an index past the list's end, is only logged.
				// The adapter row is already gone by then.
				try {
					MySubscribeLiveMessageBean remove = asyncData.remove(selectedPosition);
					if (remove != null) {
						SessionManager.getInstance(MySubscribeLiveActivity.this).deleteBean(
								MySubscribeLiveMessageBean.getTableNameToUser(MySubscribeLiveActivity.this), remove);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				showShort(getString(R.string.unsubscribe_result_fail_msg));
			}
		}

		public void onError(Exception e) {
			showShort(getString(R.string.unsubscribe_result_fail_msg));
		}
	};

	private void hideMask() {
		// Does nothing unless the menu is visible. The mask fades from alpha 1 to 0 and is set
		// GONE when that ends. The menu runs a 150 ms hide animation and goes GONE when it ends.
		if (menuView.getVisibility() == View.VISIBLE) {
			final View view = getView(R.id.maskBar2);
			ViewAnimator.animateAlpha(view, 1f, 0f, new DelayedAnimation(120) {
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					view.setVisibility(View.GONE);
				}
			});
			Animation out = AnimationFactory.createHideAnimation(150);
			out.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					menuView.setVisibility(View.GONE);
				}
			});
			menuView.startAnimation(out);
		}
	}

	private void showMask() {
		View view = getView(R.id.maskBar2);
		// The mask is made visible before its fade-in from 0 to 1, so the animation can be seen.
		view.setVisibility(View.VISIBLE);
		ViewAnimator.animateAlpha(view, 0f, 1f, new DelayedAnimation(120));
		AnimationSet in = AnimationFactory.createShowAnimation(150);
		menuView.setVisibility(View.VISIBLE);
		menuView.startAnimation(in);
	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.liveNode:
			int position = StringUtils.parseInt(String.valueOf(v.getTag()), -1);
			LiveMessageBean item = liveAdapter.getItem(position);
			if (item != null) {
				// Only a row that still exists in the adapter is recorded; otherwise a stale-list
				// toast is shown.
				selectedPosition = position;
				showMask();
			} else {
				showShort("列表失效，请刷新列表后重试！");
			}
			break;
		default:
			break;
		}
		return true;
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
		isForeground = false;
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		isForeground = true;
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
		// When the application-wide cacheBool flag is set, a refresh is posted 400 ms later and
		// the flag is reset, so this happens once per set.
		if (PribeLorApplication.cacheBool) {
			securityHandler.sendEmptyMessageDelayed(2, 400);
			PribeLorApplication.cacheBool = false;
		}
	}
}
