/*
 * Shows the fan list of the user whose uid and display name arrive in the launching intent, and
 * lets the viewer follow or unfollow each fan. Network calls to UserModel run on background
 * threads and report back to MyHandler by message code: 5 shows the loading dialog, 0 parses the
 * first page, 1 shows the commit dialog, 2 applies a follow result, and 3 and 4 end footer and
 * header refreshes. mMaxId is the shared paging cursor. Each parsed page sets it to the response's
 * sinceId minus 1, and a header refresh resets it to -1.
 */
package com.pribelor.magics.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.OtherFansListAdapter;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.common.EmojiTextView;
import com.pribelor.magics.common.PullToRefreshView;
import com.pribelor.magics.dialog.DialogUpload;
import com.pribelor.magics.entity.User;
import com.pribelor.magics.model.UserModel;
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

public class OtherFansActivity extends Activity implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private EmojiTextView mTVTitle;
	private Button mBtnBack;
	private String mUid;
	private ListView mListView;
	private PullToRefreshView mPullToRefreshView;
	private List<User> mList;
	/**
	 * Created when the first page is parsed, or by a header refresh when none exists yet; later
	 * header refreshes replace its list instead of building a new adapter.
	 */
	private OtherFansListAdapter otherFansListAdapter;
	// 每页加载内容
	private static final String ROWS = "30";
	// 最大Id
	private int mMaxId = -1;
	/**
	 * Commit dialog for follow and unfollow requests. Message 1 creates and shows it; message 2 or
	 * dismissCommitDialog closes it.
	 */
	private DialogUpload mDu;
	/**
	 * Loading dialog for the first page. Message 5 creates it and message 0 closes it, and
	 * loadingData sends 5 before 0 from the same thread, so it exists when 0 arrives.
	 */
	private DialogUpload mDup;
	/**
	 * Source of the accessToken sent with every request; an empty token is sent when this is null
	 * or has no readable token.
	 */
	private JSONObject mUserInfo;
	/**
	 * Raw first-page response, written by the loading thread and parsed by message 0.
	 */
	private String mContent;
	/**
	 * Created on the UI thread in loadingData, so handleMessage and every Runnable posted to it
	 * run on the UI thread.
	 */
	private Handler mHandler;
	private String mUName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUid = this.getIntent().getStringExtra("uid");
		mUName = this.getIntent().getStringExtra("uname");
		setContentView(R.layout.activity_find_new_friend);
		setupView();
		setupListener();
		// Must follow setupView, because loadingData sets the title text and its result is later
		// bound to mListView.
		loadingData();
	}

	@Override
	protected void onPause() {
		if (otherFansListAdapter != null) {
			// Lets the adapter drop its cached data while the screen is hidden.
			otherFansListAdapter.clearCache();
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
		mTVTitle = (EmojiTextView) findViewById(R.id.tvTitle);
		mListView = (ListView) findViewById(R.id.listView1);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
	}

	private void setupListener() {
		mBtnBack.setOnClickListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}

	private void loadingData() {
		// -1 means no page has been parsed yet, which blocks footer requests until the first page
		// sets a real cursor.
		mMaxId = -1;
		mHandler = new MyHandler();
		mUserInfo = (JSONObject) ((PribeLorApplication) OtherFansActivity.this
				.getApplicationContext()).getUserInfo();
		mTVTitle.setText(mUName
				+ this.getResources().getString(R.string.de_fans));
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Queued before the request starts, so the loading dialog appears before message 0
				// is handled.
				mHandler.sendEmptyMessage(5);
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", mUid);
				params.put("rows", ROWS);
				// The first page is requested with sinceId 0 and maxId -1.
				params.put("sinceId", "0");
				params.put("maxId", "-1");
				if (mUserInfo != null) {
					try {
						params.put("accessToken",
								mUserInfo.getString("accessToken"));
					} catch (JSONException e) {
						params.put("accessToken", "");
					}
				} else {
					params.put("accessToken", "");
				}
				mContent = UserModel.getFans(params);
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// While the cursor is -1, no request is sent and only message 3 goes out,
					// which closes the footer spinner.
					if (mMaxId > -1) {
						Map<String, String> params = new HashMap<String, String>();
						params.put("uid", mUid);
						params.put("rows", ROWS);
						params.put("maxId", String.valueOf(mMaxId));
						if (mUserInfo != null) {
							try {
								params.put("accessToken",
										mUserInfo.getString("accessToken"));
							} catch (JSONException e) {
								params.put("accessToken", "");
							}
						} else {
							params.put("accessToken", "");
						}
						String content = UserModel.getFans(params);
						JSONArray jsonObjs = new JSONObject(content)
								.getJSONArray("users");
						// Example: a response with sinceId 120 sets the cursor to 119, so the next
						// footer request asks for rows up to maxId 119.
						mMaxId = new JSONObject(content).getInt("sinceId") - 1;
						int length = jsonObjs.length();
						for (int i = 0; i < length; i++) {
							JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
							String uid = jsonObj.optString("id");
							String userName = jsonObj.optString("name");
							String avatar = jsonObj.optString("avatar");
							String description = jsonObj
									.optString("description");
							String level = jsonObj.optString("level");
							long cTime = jsonObj.optLong("ctime");
							int friendShip = jsonObj.optInt("friendship");
							User user = new User();
							user.setFriendShip(friendShip);
							user.setUid(uid);
							user.setcTime(cTime);
							user.setAvatar(avatar);
							user.setUserName(userName);
							user.setDescription(description);
							user.setLevel(level);
							// Rows are appended to the adapter's existing list on the UI
							// thread, and the list is redrawn after each one.
							final User item = user;
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									otherFansListAdapter.addUserItem(item);
									otherFansListAdapter.notifyDataSetChanged();
								}
							});
						}
					}
					// Sent both after a normal run and from the catch below, so the footer spinner
					// is closed even when the request or parsing fails.
					mHandler.sendEmptyMessage(3);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Starting again from -1 asks the server for the newest page, the same as the
					// first load.
					mMaxId = -1;
					Map<String, String> params = new HashMap<String, String>();
					params.put("uid", mUid);
					params.put("rows", ROWS);
					params.put("maxId", String.valueOf(mMaxId));
					if (mUserInfo != null) {
						try {
							params.put("accessToken",
									mUserInfo.getString("accessToken"));
						} catch (JSONException e) {
							params.put("accessToken", "");
						}
					} else {
						params.put("accessToken", "");
					}
					String content = UserModel.getFans(params);
					JSONArray jsonObjs = new JSONObject(content)
							.getJSONArray("users");
					mMaxId = new JSONObject(content).getInt("sinceId") - 1;
					int length = jsonObjs.length();
					mList = new ArrayList<User>();
					for (int i = 0; i < length; i++) {
						JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
						String uid = jsonObj.optString("id");
						String userName = jsonObj.optString("name");
						String avatar = jsonObj.optString("avatar");
						String description = jsonObj.optString("description");
						String level = jsonObj.optString("level");
						long cTime = jsonObj.optLong("ctime");
						int friendShip = jsonObj.optInt("friendship");
						User user = new User();
						user.setFriendShip(friendShip);
						user.setUid(uid);
						user.setcTime(cTime);
						user.setAvatar(avatar);
						user.setUserName(userName);
						user.setDescription(description);
						user.setLevel(level);
						mList.add(user);
					}
					// A final reference for the posted Runnable, which runs later on the UI
					// thread.
					final List<User> newList = mList;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Needed when a header refresh finishes before the first page was
							// shown, for example when the first load failed.
							if (otherFansListAdapter == null) {
								otherFansListAdapter = new OtherFansListAdapter(
										OtherFansActivity.this, newList, mHandler);
								mListView.setAdapter(otherFansListAdapter);
							} else {
								otherFansListAdapter.setUserList(newList);
								otherFansListAdapter.notifyDataSetChanged();
							}
						}
					});
					// Queued after the posted list swap on the same handler, so the list is
					// replaced before the header refresh completes.
					mHandler.sendEmptyMessage(4);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(4);
				}
			}
		}).start();
	}

	/**
	 * Toggles the follow state of the fan at position. A friendShip of 1 sends a delete request;
	 * any other value sends a create request. The view, list, position and option go with the
	 * server reply in a map carried as message 2, which updates the row when the reply reports
	 * success.
	 */
	public void toFriend(int position, TextView v, final List<User> userList) {
		// 显示等待框
		mHandler.sendEmptyMessage(1);
		// The adapter calls this only for a logged-in user, so a log-in made after this screen
		// opened is read here.
		if (mUserInfo == null) {
			mUserInfo = (JSONObject) ((PribeLorApplication) getApplicationContext()).getUserInfo();
		}
		if (userList.get(position).getFriendShip() == 1) {
			try {
				final Map<String, String> params = new HashMap<String, String>();
				params.put("fid", userList.get(position).getUid());
				// getString throws when the token key is missing, which sends control to the catch
				// below.
				params.put("accessToken", mUserInfo != null
						? mUserInfo.getString("accessToken") : "");
				final HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("textView", v);
				hashMap.put("userList", userList);
				hashMap.put("position", position);
				hashMap.put("option", "delete");
				new Thread(new Runnable() {
					@Override
					public void run() {
						String back = UserModel.delFriend(params);
						hashMap.put("content", back);
						mHandler.sendMessage(mHandler.obtainMessage(2, hashMap));
					}
				}).start();
			} catch (JSONException e) {
				e.printStackTrace();
				dismissCommitDialog();
			}
		} else {
			try {
				final Map<String, String> params = new HashMap<String, String>();
				params.put("fid", userList.get(position).getUid());
				params.put("accessToken", mUserInfo != null
						? mUserInfo.getString("accessToken") : "");
				final HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("textView", v);
				hashMap.put("userList", userList);
				hashMap.put("position", position);
				hashMap.put("option", "create");
				new Thread(new Runnable() {
					@Override
					public void run() {
						String back = UserModel.createFriend(params);
						hashMap.put("content", back);
						mHandler.sendMessage(mHandler.obtainMessage(2, hashMap));
					}
				}).start();
			} catch (JSONException e) {
				e.printStackTrace();
				dismissCommitDialog();
			}
		}
	}

	/**
	 * Posted rather than run directly, so it is handled after the already queued message 1 has
	 * created mDu.
	 */
	private void dismissCommitDialog() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mDu != null && mDu.isShowing()) {
					mDu.dismiss();
				}
			}
		});
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 0) {
					if (mDup.isShowing()) {
						mDup.dismiss();
					}
					if (mContent != null) {
						// Success is detected by the substring "code":200 in the raw reply. Any
						// other reply leaves the list empty, with only the loading dialog closed.
						if (mContent.indexOf("\"code\":200") != -1) {
							JSONArray jsonObjs = new JSONObject(mContent)
									.getJSONArray("users");
							// Sets the first footer cursor; for example, sinceId 60 gives 59.
							mMaxId = new JSONObject(mContent).getInt("sinceId") - 1;
							int length = jsonObjs.length();
							mList = new ArrayList<User>();
							for (int i = 0; i < length; i++) {
								JSONObject jsonObj = (JSONObject) jsonObjs
										.opt(i);
								String uid = jsonObj.optString("id");
								String userName = jsonObj.optString("name");
								String avatar = jsonObj.optString("avatar");
								String description = jsonObj
										.optString("description");
								String level = jsonObj.optString("level");
								long cTime = jsonObj.optLong("ctime");
								int friendShip = jsonObj.optInt("friendship");
								User user = new User();
								user.setFriendShip(friendShip);
								user.setUid(uid);
								user.setcTime(cTime);
								user.setAvatar(avatar);
								user.setUserName(userName);
								user.setDescription(description);
								user.setLevel(level);
								mList.add(user);
							}
							// Each first-page parse builds a new adapter. The activity's handler
							// is passed on so the adapter can post back to the UI thread.
							otherFansListAdapter = new OtherFansListAdapter(
									OtherFansActivity.this, mList, mHandler);
							mListView.setAdapter(otherFansListAdapter);
						}
					}
				} else if (msg.what == 1) {
					mDu = new DialogUpload(OtherFansActivity.this,
							R.string.commint_str);
					mDu.setCanceledOnTouchOutside(false);
					mDu.show();
				} else if (msg.what == 2) {
					if (mDu.isShowing()) {
						mDu.dismiss();
					}
					@SuppressWarnings("unchecked")
					HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
					String content = (String) hashMap.get("content");
					List<User> userList = (List<User>) hashMap.get("userList");
					TextView v = (TextView) hashMap.get("textView");
					int position = (Integer) hashMap.get("position");
					String option = (String) hashMap.get("option");
					if (content != null) {
						// Only a success reply changes the button and the stored friendShip, so a
						// failed request leaves the row as it was.
						if (content.indexOf("\"code\":200") != -1) {
							if (option.equals("create")) {
								v.setText(OtherFansActivity.this.getResources()
										.getString(R.string.cancel_followed));
								// A grey button labelled with the unfollow text marks a followed
								// fan. The delete branch restores the follow style and sets
								// friendShip to 0.
								v.setTextColor(Color.rgb(102, 102, 102));
								v.setBackgroundResource(R.drawable.pribelor_btn_list_unfollow);
								userList.get(position).setFriendShip(1);
							} else if (option.equals("delete")) {
								v.setText(OtherFansActivity.this.getResources()
										.getString(R.string.follow));
								v.setTextColor(Color.rgb(237, 237, 237));
								v.setBackgroundResource(R.drawable.pribelor_btn_list_follow);
								userList.get(position).setFriendShip(0);
							}
						}
					}
				} else if (msg.what == 3) {
					// Footer-loaded rows were already added on the UI thread. This redraws the
					// list once more.
					mPullToRefreshView.onFooterRefreshComplete();
					if (otherFansListAdapter != null) {
						otherFansListAdapter.notifyDataSetChanged();
					}
				} else if (msg.what == 4) {
					// The header shows the time the last refresh finished, for example "
					// <update_of>14:03:27".
					DateFormat format = new SimpleDateFormat("HH:mm:ss");
					String reTime = format.format(new Date());
					mPullToRefreshView.onHeaderRefreshComplete(" "
							+ OtherFansActivity.this.getResources().getString(
									R.string.update_of) + reTime);
					if (otherFansListAdapter != null) {
						otherFansListAdapter.notifyDataSetChanged();
					}
				} else if (msg.what == 5) {
					mDup = new DialogUpload(OtherFansActivity.this,
							R.string.loading_str);
					mDup.setCanceledOnTouchOutside(false);
					mDup.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The back button only finishes the activity. No other view registers this listener.
		if (v.getId() == mBtnBack.getId()) {
			finish();
		}
	}

}
