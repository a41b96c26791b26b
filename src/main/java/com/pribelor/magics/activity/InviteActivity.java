/*
 * Shows the Sina Weibo friend list in pages of 50, with pull-to-refresh at the top and bottom.
 * Each request calls listFriend on a new thread. The platform listener stores the result in
 * mContent and signals MyHandler, which builds Follow rows on the main thread and either replaces
 * the adapter's list or appends to it. mPage is the next page to request, and mPageBefore tells
 * the first load apart from later header refreshes. All dialog and refresh-indicator changes go
 * through mHandler.
 */
package com.pribelor.magics.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.FollowListAdapter;
import com.pribelor.magics.common.PullToRefreshView;
import com.pribelor.magics.dialog.DialogUpload;
import com.pribelor.magics.entity.Follow;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class InviteActivity extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	/**
	 * Page size passed to every listFriend call, and the divisor used to work out the page count.
	 */
	private static final int ROWS = 50;
	private Button mBtnBack;
	private TextView mTvTitle;
	private ListView mListView;
	private List<Follow> mList;
	private FollowListAdapter mFollowListAdapter;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Index of the next page to request; MyHandler raises it by one after each successful result.
	 */
	private int mPage = 0;
	/**
	 * Stays -1 until the first result arrives and is 0 afterwards, so MyHandler can tell the
	 * initial load, which has no refresh header to close, from a header refresh.
	 */
	private int mPageBefore = -1;
	private int mTotalPage = 0;
	/**
	 * Latest friend-list result, written by the platform callback and read by MyHandler when it
	 * handles message 0.
	 */
	private HashMap<String, Object> mContent;
	private Handler mHandler;
	private DialogUpload mDu;
	private DialogUpload mDup;
	private Platform mPlartform;
	private JSONObject mUserInfo;
	private String mPlartformFlag;
	private int mTotalNumber;

	{
		mList = new ArrayList<Follow>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_invite);
		mPlartformFlag = getIntent().getStringExtra("platform");
		setupView();
		setupListener();
		loadingData();
	}

	@Override
	protected void onPause() {
		if (mFollowListAdapter != null) {
			// Lets the adapter drop its cache while the screen is not in the foreground.
			mFollowListAdapter.clearCache();
		}
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {

		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	private void setupView() {
		mBtnBack = (Button) findViewById(R.id.btnBack);
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mListView = (ListView) findViewById(R.id.lvFollow);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
	}

	private void setupListener() {
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {

		// Requests more only while pages remain. With 3 pages, mPage reaches 3 after pages 0, 1
		// and 2 load, so the footer is just closed.
		if (mPage <= mTotalPage - 1) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					mPlartform.listFriend(ROWS, mPage, null);
				}
			}).start();
		} else {
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resetting the page makes MyHandler clear the list and close the header with an update
		// time.
		mPage = 0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				mPlartform.listFriend(ROWS, mPage, null);
			}
		}).start();

	}

	private void loadingData() {
		mFollowListAdapter = new FollowListAdapter(this, mList);
		mListView.setAdapter(mFollowListAdapter);
		// Created here on the main thread so its messages and posted work run there. It must exist
		// before the listener or the loading thread use it.
		mHandler = new MyHandler();
		mPlartform = new SinaWeibo(this);
		mPlartform.setPlatformActionListener(new PlatformActionListener() {

			// action 2 is the friend list request
			@Override
			public void onError(Platform platform, int action, Throwable t) {
				t.printStackTrace();
				if (action == 2) {
					// On failure, the open refresh indicator is closed, chosen by mPage.
					dismissLoading(true);
				}
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> result) {

				if (action == 2) {
					dismissLoading(false);
					// The result is passed through this field; MyHandler reads whatever the field
					// holds when it handles message 0.
					mContent = result;
					mHandler.sendEmptyMessage(0);
				}
			}

			@Override
			public void onCancel(Platform platform, int action) {
				if (action == 2) {
					dismissLoading(true);
				}
			}
		});
		mPage = 0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Message 5 shows the loading dialog before the first request starts.
				mHandler.sendEmptyMessage(5);
				mPlartform.listFriend(ROWS, mPage, null);
			}
		}).start();
	}

	/**
	 * Runs on the main thread through mHandler and always hides the loading dialog. On failure it
	 * closes the header if page 0 was requested and the footer otherwise; on success MyHandler
	 * closes the indicators instead.
	 */
	private void dismissLoading(final boolean failed) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mDup != null && mDup.isShowing()) {
					mDup.dismiss();
				}
				if (failed) {
					if (mPage == 0) {
						mPullToRefreshView.onHeaderRefreshComplete(null);
					} else {
						mPullToRefreshView.onFooterRefreshComplete();
					}
				}
			}
		});
	}

	class MyHandler extends Handler {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (mContent != null) {
					// Example: a total_number of 120 gives ceil(120 / 50.0) = 3 pages.
					mTotalPage = (int) Math.ceil((Integer) mContent
							.get("total_number") / (ROWS * 1.0));
					ArrayList<HashMap<String, Object>> users = (ArrayList<HashMap<String, Object>>) mContent
							.get("users");
					List<Follow> list = new ArrayList<Follow>();
					Follow fl = null;
					// Each user map must carry id, screen_name and profile_image_url, since
					// toString is called on each value.
					for (HashMap<String, Object> userElements : users) {
						fl = new Follow();
						fl.setUid(userElements.get("id").toString());
						fl.setScreeName(userElements.get("screen_name")
								.toString());
						fl.setIcon(userElements.get("profile_image_url")
								.toString());
						list.add(fl);
					}
					// Three cases. The first load just clears the list. A header refresh (page 0
					// after an earlier load) clears the list and shows the update time. Any later
					// page only closes the footer and appends.
					if (mPage == 0 && mPageBefore == -1) {
						mList.clear();
					} else if (mPage == 0 && mPageBefore != -1) {
						mList.clear();
						DateFormat dataFormat = new SimpleDateFormat("HH:mm:ss");
						String reTime = dataFormat.format(new Date());
						mPullToRefreshView
								.onHeaderRefreshComplete(" "
										+ getResources().getString(
												R.string.update_of) + reTime);
					} else {
						mPullToRefreshView.onFooterRefreshComplete();
					}
					// From here on, a page-0 result counts as a header refresh.
					mPageBefore = 0;
					mPage++;
					mList.addAll(list);
					mFollowListAdapter.setFollowList(mList);
					mFollowListAdapter.notifyDataSetChanged();
				}
			} else if (msg.what == 1) {
				// Message 1 shows a separate submitting dialog, kept in mDu.
				mDu = new DialogUpload(InviteActivity.this,
						R.string.commint_str);
				mDu.setCanceledOnTouchOutside(false);
				mDu.show();
			} else if (msg.what == 5) {
				mDup = new DialogUpload(InviteActivity.this,
						R.string.loading_str);
				mDup.setCanceledOnTouchOutside(false);
				mDup.show();
			}
		}
	}
}
