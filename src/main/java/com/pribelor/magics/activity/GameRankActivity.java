/*
 * Shows the score ranking for one game post, 30 rows per page, with pull-down refresh and pull-up
 * paging. loadingData fetches page 0 on a worker thread and keeps the raw response in mContent. It
 * then messages MyHandler, which parses the response and installs a new adapter. Each header or
 * footer refresh starts its own thread that calls PostModel.getGamePostScores, parses the rows,
 * and posts them to the main thread. It then sends message 4 or 3 to close the indicator and
 * redraw. mPage, mTotalPage and mContent are shared between these threads and the handler. After
 * each successful response, mPage becomes the server's page plus one.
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

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.ScoreListAdapter;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.common.PullToRefreshView;
import com.pribelor.magics.dialog.DialogUpload;
import com.pribelor.magics.entity.Score;
import com.pribelor.magics.entity.User;
import com.pribelor.magics.model.PostModel;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameRankActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private ListView mListView;
	private Button mBtnBack;
	private TextView mTvTitle;
	/**
	 * Next page to request. After a response for page 0, it becomes 1.
	 */
	private int mPage = 0;
	/**
	 * Total page count reported by the server. With totalPages 3, footer paging fetches pages 1
	 * and 2 and then stops, because 3 <= 2 fails.
	 */
	private int mTotalPage = 0;
	private static final String ROWS = "30";
	private Handler mHandler;
	private String mId;
	private DialogUpload mDu, mDup;

	private PullToRefreshView mPullToRefreshView;

	/**
	 * Raw text of the last response, written on worker threads and read by MyHandler for message
	 * 0.
	 */
	private String mContent;

	private ScoreListAdapter mScoreListAdapter;

	private JSONObject mUserInfo;

	private List<User> mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_game_rank);
		// Game post id, sent as "id" with every scores request.
		mId = getIntent().getStringExtra("id");
		setupView();
		setupListener();
		loadingData();
	}

	@Override
	protected void onPause() {
		// The adapter is absent until the first page has loaded.
		if (mScoreListAdapter != null) mScoreListAdapter.clearCache();

		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	private void setupView() {
		mBtnBack = (Button) findViewById(R.id.btnBack);
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mListView = (ListView) findViewById(R.id.lvRank);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
	}

	private void setupListener() {
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GameRankActivity.this.finish();
			}
		});
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// Only fetches while pages remain; otherwise it skips straight to message 3 so
					// the footer indicator still closes.
					if (mPage <= mTotalPage - 1) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", mId);
						map.put("rows", ROWS);
						map.put("mark", "0");
						map.put("page", mPage + "");
						map.put("type", "0");
						map.put("order", "asc");
						mContent = PostModel.getGamePostScores(map);
						if (mContent != null && mContent.indexOf("\"code\":200") != -1) {
							JSONArray ja = new JSONObject(mContent).getJSONArray("scores");
							// Sets the next page from the page the server returned, not from the
							// one requested.
							mPage = new JSONObject(mContent).getInt("page") + 1;
							mTotalPage = new JSONObject(mContent).getInt("totalPages");

							int length = ja.length();
							for (int i = 0; i < length; i++) {
								JSONObject jo = (JSONObject) ja.opt(i);
								// userName,userAvatar,ctime,type,id,uid,score
								String id = jo.optString("id");
								String uid = jo.optString("uid");
								String userName = jo.optString("userName");
								String avatar = jo.optString("userAvatar");
								String score = jo.optString("score");
								long cTime = jo.optLong("ctime");
								Score s = new Score();
								s.setAvatar(avatar);
								s.setcTime(cTime);
								s.setId(uid);
								s.setUid(uid);
								s.setUserName(userName);
								s.setScore(score);
								// Rows go into the adapter on the main thread, but the list is
								// refreshed only when message 3 calls notifyDataSetChanged.
								final Score item = s;
								// Rows go into the adapter on the main thread, one post per row.
								mHandler.post(new Runnable() {
									public void run() {
										mScoreListAdapter.addScoreItem(item);
									}
								});
							}
						}
					}

					// Sent whether or not a page was fetched; it is skipped only when parsing
					// throws.
					mHandler.sendEmptyMessage(3);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// Pull-down refresh starts again from the first page.
					mPage = 0;
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", mId);
					map.put("rows", ROWS);
					map.put("mark", "0");
					map.put("page", mPage + "");
					map.put("type", "0");
					map.put("order", "asc");
					mContent = PostModel.getGamePostScores(map);
					if (mContent != null && mContent.indexOf("\"code\":200") != -1) {
						JSONArray ja = new JSONObject(mContent).getJSONArray("scores");
						mPage = new JSONObject(mContent).getInt("page") + 1;
						mTotalPage = new JSONObject(mContent).getInt("totalPages");

						int length = ja.length();
						List<Score> list = new ArrayList<Score>();

						for (int i = 0; i < length; i++) {
							JSONObject jo = (JSONObject) ja.opt(i);
							// userName,userAvatar,ctime,type,id,uid,score
							String id = jo.optString("id");
							String uid = jo.optString("uid");
							String userName = jo.optString("userName");
							String avatar = jo.optString("userAvatar");
							String score = jo.optString("score");
							long cTime = jo.optLong("ctime");
							Score s = new Score();
							s.setAvatar(avatar);
							s.setcTime(cTime);
							s.setId(uid);
							s.setUid(uid);
							s.setUserName(userName);
							s.setScore(score);
							list.add(s);
						}
						final List<Score> rows = list;
						// Creates the adapter if the first load hasn't produced one yet, and
						// otherwise replaces its whole list.
						mHandler.post(new Runnable() {
							public void run() {
								if (mScoreListAdapter == null) {
									mScoreListAdapter = new ScoreListAdapter(GameRankActivity.this, rows);
									mListView.setAdapter(mScoreListAdapter);
								} else {
									mScoreListAdapter.setScoreList(rows);
								}
							}
						});
					}

					// The runnable that fills the adapter was posted before this message, so it
					// runs first on the same queue.
					mHandler.sendEmptyMessage(4);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Message codes: 0 is the first load's result, 1 shows the submit dialog, 3 finishes a footer
	 * refresh, 4 finishes a header refresh, and 5 shows the loading dialog.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 0) {
					// Message 5 was sent from the same thread before message 0, so mDup has been
					// created by the time this runs.
					if (mDup.isShowing()) mDup.dismiss();
					if (mContent != null && mContent.indexOf("\"code\":200") != -1) {
						JSONArray ja = new JSONObject(mContent).getJSONArray("scores");
						mPage = new JSONObject(mContent).getInt("page") + 1;
						mTotalPage = new JSONObject(mContent).getInt("totalPages");

						int length = ja.length();
						List<Score> list = new ArrayList<Score>();

						for (int i = 0; i < length; i++) {
							JSONObject jo = (JSONObject) ja.opt(i);
							// userName,userAvatar,ctime,type,id,uid,score
							String id = jo.optString("id");
							String uid = jo.optString("uid");
							String userName = jo.optString("userName");
							String avatar = jo.optString("userAvatar");
							String score = jo.optString("score");
							long cTime = jo.optLong("ctime");
							Score s = new Score();
							s.setAvatar(avatar);
							s.setcTime(cTime);
							s.setId(uid);
							s.setUid(uid);
							s.setUserName(userName);
							s.setScore(score);
							list.add(s);
						}
						// The first load replaces any earlier adapter with a new one.
						mScoreListAdapter = new ScoreListAdapter(GameRankActivity.this, list);
						mListView.setAdapter(mScoreListAdapter);

					}
				} else if (msg.what == 1) {
					// 初始化进度条
					mDu = new DialogUpload(GameRankActivity.this, R.string.commint_str);
					mDu.setCanceledOnTouchOutside(false);
					mDu.show();
				} else if (msg.what == 3) {
					mPullToRefreshView.onFooterRefreshComplete();
					if (mScoreListAdapter != null) mScoreListAdapter.notifyDataSetChanged();
				} else if (msg.what == 4) {
					// The refresh time is shown as the update_of text plus, for example,
					// "14:05:09".
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

					String reTime = sdf.format(new Date());
					mPullToRefreshView.onHeaderRefreshComplete(" " + getResources().getString(R.string.update_of)
							+ reTime);
					mScoreListAdapter.notifyDataSetChanged();
				} else if (msg.what == 5) {
					// 初始化进度条
					mDup = new DialogUpload(GameRankActivity.this, R.string.loading_str);
					mDup.setCanceledOnTouchOutside(false);
					mDup.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private void loadingData() {
		mPage = 0;
		// Created here during onCreate, so messages and posted runnables run on the main thread.
		mHandler = new MyHandler();
		mUserInfo = ((PribeLorApplication) getApplicationContext()).getUserInfo();
		new Thread(new Runnable() {
			public void run() {
				// Shows the loading dialog before the request; message 0 dismisses it.
				mHandler.sendEmptyMessage(5);
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", mId);
				map.put("rows", ROWS);
				map.put("mark", "0");
				map.put("page", mPage + "");
				map.put("type", "0");
				map.put("order", "asc");
				mContent = PostModel.getGamePostScores(map);
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}
}
