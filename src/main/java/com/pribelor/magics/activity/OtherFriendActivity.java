/*
 * Shows the paged list of users that another user follows, loaded through UserModel.getFriend, and
 * lets the viewer follow or unfollow each listed user. Network calls run on plain worker threads,
 * and every UI change goes back through the MyHandler instance. Its message codes 0 to 5 mean
 * initial-load result, show commit dialog, follow result, footer done, header done and show
 * loading dialog. The first page arrives through mContent, a pull-down replaces the list, and a
 * pull-up appends the next page using mMaxId as the cursor. The adapter calls back into toFriend,
 * whose result returns as message 2 carrying the row's TextView and list position.
 */
package com.pribelor.magics.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.OtherFriendListAdapter;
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

public class OtherFriendActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{
	private Button mBtnBack;
	private EmojiTextView mTVTitle;
	private ListView mListView;
	/**
	 * Paging cursor, set to the server's sinceId minus one after each page; -1 means no further
	 * page is requested. For example, sinceId 120 makes the next pull-up send maxId 119, while
	 * sinceId 0 leaves it at -1.
	 */
	private int mMaxId = -1;
	/**
	 * Logged-in user's JSON from the application; its accessToken goes into each request, and ""
	 * is sent when it is absent.
	 */
	private JSONObject mUserInfo;
	private Handler mHandler;
	/**
	 * Built fresh by the initial load and by each header refresh, then handed to the adapter.
	 */
	private List<User> mList;
	/**
	 * Raw response of the initial load, written on the worker thread and read when message 0 is
	 * handled.
	 */
	private String mContent;
	private OtherFriendListAdapter otherFriendListAdapter;
	/**
	 * Commit dialog, created by message 1 while a follow or unfollow request runs; mDup below is
	 * the loading dialog created by message 5 during the first load.
	 */
	private DialogUpload mDu;
	private DialogUpload mDup;
	
	/**
	 * Page size, sent as the rows parameter of every list request.
	 */
	private static final String ROWS = "30";
	
	private String mUid;
	private String mUName;
	
	private PullToRefreshView mPullToRefreshView;//下拉刷新
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mUid = getIntent().getStringExtra("uid");
		mUName = getIntent().getStringExtra("uname");
		setContentView(R.layout.act_friend);
		// Views must be found before listeners attach, and loadingData creates mHandler, which
		// every other path relies on.
		setupView();
		setupListener();
		loadingData();
	}
	
	@Override
	protected void onPause() {
		// The null check covers a pause that happens before any list has loaded.
		if (otherFriendListAdapter != null) {
			otherFriendListAdapter.clearCache();
		}
		super.onPause();
		// Page tracking is paired with onPageStart in onResume under the same class-name key.
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}
	
	private void setupView(){
		mBtnBack = (Button) findViewById(R.id.btnBack);
		mTVTitle = (EmojiTextView) findViewById(R.id.tvTitle);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
		mListView = (ListView) findViewById(R.id.listView1);
	}
	
	private void setupListener(){
		mPullToRefreshView.setOnHeaderRefreshListener(this);  
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mBtnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Runs the request off the UI thread; items reach the adapter through mHandler.post, so
		// the adapter is only touched on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// With mMaxId at -1, no request is made and only the footer indicator is
					// closed.
					if(mMaxId > -1){
						Map<String, String> params = new HashMap<String, String>();
						params.put("uid", mUid);
						params.put("rows", ROWS);
						params.put("maxId", String.valueOf(mMaxId));//服务器最后一条id
						if(mUserInfo != null){
							try {
								params.put("accessToken", mUserInfo.getString("accessToken")); 
							} catch (JSONException e) {
								params.put("accessToken", ""); 
							}
						}else{
							params.put("accessToken", ""); 
						}
						String content = UserModel.getFriend(params);
						// A null body is turned into a JSONException so the catch still closes the
						// footer indicator.
						if (content == null) throw new JSONException("No response");
						JSONArray jsonObjs = new JSONObject(content).getJSONArray("users");
						// Advances the cursor so the next pull-up asks for the page after this
						// one.
						mMaxId = new JSONObject(content).getInt("sinceId")-1;
						int length = jsonObjs.length();
						
						for (int i = 0; i < length; i++) {
							JSONObject jsonObj = ((JSONObject) jsonObjs.opt(i));
							String uid = jsonObj.optString("id");
							String userName = jsonObj.optString("name");
							String avatar = jsonObj.optString("avatar");
							String description = jsonObj.optString("description");
							String level = jsonObj.optString("level");
							long cTime = jsonObj.optLong("ctime");
							int friendShip = jsonObj.optInt("friendship");//判断是否是关注
							
							User user = new User();
							user.setFriendShip(friendShip);
							user.setUid(uid);
							user.setcTime(cTime);
							user.setAvatar(avatar);
							user.setUserName(userName);
							user.setDescription(description);
							user.setLevel(level);
							// Relies on otherFriendListAdapter having been built by a successful
							// first load or header refresh.
							final User item = user;
							// Each user is posted separately; message 3 is queued after the last
							// post on the same queue, so all items are added before the footer
							// indicator closes.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									otherFriendListAdapter.addUserItem(item);
									otherFriendListAdapter.notifyDataSetChanged();
								}
							});
						}
					}
					// Message 3 is sent on success, when no request was made and on failure, so
					// the footer indicator always finishes.
					mHandler.sendEmptyMessage(3);
				} catch (JSONException e) {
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
					// Reset so the request asks for the newest page instead of continuing from the
					// old cursor.
					mMaxId = -1;
					Map<String, String> params = new HashMap<String, String>();
					params.put("uid", mUid);
					params.put("rows", ROWS);
					params.put("maxId", String.valueOf(mMaxId));//服务器最后一条id
					if(mUserInfo != null){
						try {
							params.put("accessToken", mUserInfo.getString("accessToken")); 
						} catch (JSONException e) {
							params.put("accessToken", ""); 
						}
					}else{
						params.put("accessToken", ""); 
					}
					String content = UserModel.getFriend(params);
					if (content == null) throw new JSONException("No response");
					JSONArray jsonObjs = new JSONObject(content).getJSONArray("users");
					mMaxId = new JSONObject(content).getInt("sinceId")-1;
					int length = jsonObjs.length();
					
					mList = new ArrayList<User>();
					for (int i = 0; i < length; i++) {
						JSONObject jsonObj = ((JSONObject) jsonObjs.opt(i));
						String uid = jsonObj.optString("id");
						String userName = jsonObj.optString("name");
						String avatar = jsonObj.optString("avatar");
						String description = jsonObj.optString("description");
						String level = jsonObj.optString("level");
						long cTime = jsonObj.optLong("ctime");
						int friendShip = jsonObj.optInt("friendship");//判断是否是关注
						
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
					// Copied into a final local for the Runnable, so the post delivers the list
					// built by this run even if mList is reassigned later.
					final List<User> newList = mList;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Creates the adapter when the first load built none; otherwise swaps
							// in the new list.
							if (otherFriendListAdapter == null) {
								otherFriendListAdapter = new OtherFriendListAdapter(OtherFriendActivity.this, newList, mHandler);
								mListView.setAdapter(otherFriendListAdapter);
							} else {
								otherFriendListAdapter.setUserList(newList);
								otherFriendListAdapter.notifyDataSetChanged();
							}
						}
					});
					// Queued after the post, so the header indicator closes once the new list is
					// already in place.
					mHandler.sendEmptyMessage(4);
				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(4);
				}
			}
		}).start();
	}
	
	private void loadingData(){
		mMaxId = -1;
		// Created on the main thread, so its messages and posted runnables run on the UI thread;
		// it must exist before any worker thread in this class starts.
		mHandler = new MyHandler();
		mUserInfo = ((PribeLorApplication) getApplicationContext()).getUserInfo();
		mTVTitle.setText(mUName + getResources().getString(R.string.de_followed));//TA 的关注用户
		
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Message 5 is queued before message 0 from this same thread, so mDup exists by
				// the time message 0 dismisses it.
				mHandler.sendEmptyMessage(5);
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", mUid);
				params.put("rows", ROWS);
				// Only the initial load sends sinceId.
				params.put("sinceId", "0");
				params.put("maxId", "-1");//服务器最后一条id
				if(mUserInfo != null){
					try {
						params.put("accessToken", mUserInfo.getString("accessToken"));
					} catch (JSONException e) {
						params.put("accessToken", ""); 
					}
				}else{
					params.put("accessToken", ""); 
				}
				mContent = UserModel.getFriend(params);
				// Sent even when getFriend returned null; the handler then only closes the loading
				// dialog.
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}
	
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			try {
				if(msg.what == 0){
					if(mDup.isShowing()) mDup.dismiss();
					// Only a body containing the literal "code":200 is parsed. Any other body
					// leaves no adapter and mMaxId at -1, so pull-up does nothing until a header
					// refresh succeeds.
					if(mContent != null && mContent.indexOf("\"code\":200")!=-1){
						JSONArray jsonObjs = new JSONObject(mContent).getJSONArray("users");
						mMaxId = new JSONObject(mContent).getInt("sinceId")-1;
						int length = jsonObjs.length();
						mList = new ArrayList<User>();
						for (int i = 0; i < length; i++) {
							JSONObject jsonObj = ((JSONObject) jsonObjs.opt(i));
							String uid = jsonObj.optString("id");
							String userName = jsonObj.optString("name");
							String avatar = jsonObj.optString("avatar");
							String description = jsonObj.optString("description");
							String level = jsonObj.optString("level");
							long cTime = jsonObj.optLong("ctime");
							int friendShip = jsonObj.optInt("friendship");//判断是否是关注
							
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
						// The adapter is given mHandler and is created here, or by a header
						// refresh if this branch did not run.
						otherFriendListAdapter = new OtherFriendListAdapter(OtherFriendActivity.this, mList, mHandler);
						mListView.setAdapter(otherFriendListAdapter);
					}
				}else if(msg.what == 1){
					// Shown before the request thread starts, and closed by message 2 or by
					// dismissCommitDialog.
					mDu = new DialogUpload(OtherFriendActivity.this, R.string.commint_str);
					mDu.setCanceledOnTouchOutside(false);
					mDu.show();
				}else if(msg.what == 2){
					if(mDu.isShowing()) mDu.dismiss();
					@SuppressWarnings("unchecked")
					HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
					String content = (String) hashMap.get("content");
					@SuppressWarnings("unchecked")
					List<User> userList = (List<User>) hashMap.get("userList");
					TextView v = (TextView) hashMap.get("textView");
					int position = (Integer) hashMap.get("position");
					String option = (String) hashMap.get("option");
					
					// Only on success do the row's button and the user's friendship flag change;
					// otherwise the row keeps its old state and only the dialog closes.
					if(content != null && content.indexOf("\"code\":200")!=-1){//操作成功
						// "create" marks the user followed with friendship 1 and switches the
						// button to the unfollow look; "delete" reverses both.
						if(option.equals("create")){
							v.setText(getResources().getString(R.string.cancel_followed));
							v.setTextColor(0xff666666);
							v.setBackgroundResource(R.drawable.pribelor_btn_list_unfollow);//背景
							// userList is the list the adapter passed in, so this updates the flag
							// that the next tap on this row reads.
							userList.get(position).setFriendShip(1);
						}else if(option.equals("delete")){
							v.setText(getResources().getString(R.string.follow));
							v.setTextColor(0xffededed);
							v.setBackgroundResource(R.drawable.pribelor_btn_list_follow);//背景
							userList.get(position).setFriendShip(0);
						}
					}
				}else if(msg.what == 3){
					mPullToRefreshView.onFooterRefreshComplete();
					if (otherFriendListAdapter != null) otherFriendListAdapter.notifyDataSetChanged();
				}else if(msg.what == 4){
					// 24-hour clock, so a refresh at 2:05:09 pm shows "14:05:09" after the
					// update_of text.
					DateFormat   format   =   new   SimpleDateFormat("HH:mm:ss");  
					String reTime = format.format(new Date());
					mPullToRefreshView.onHeaderRefreshComplete(" "+ getResources().getString(R.string.update_of) + reTime);
					if (otherFriendListAdapter != null) otherFriendListAdapter.notifyDataSetChanged();
				}else if(msg.what == 5){
					mDup = new DialogUpload(OtherFriendActivity.this, R.string.loading_str);
					mDup.setCanceledOnTouchOutside(false);
					mDup.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Called by the adapter with the tapped row. A friendship of 1 sends delFriend and any other
	 * value sends createFriend, and the option string tells message 2 which way to update the row.
	 */
	public void toFriend(int position, TextView v, List<User> userList) {
		mHandler.sendEmptyMessage(1);
		// The adapter calls this only for a logged-in user, so a log-in made after this screen
		// opened is read here.
		if (mUserInfo == null) mUserInfo = ((PribeLorApplication) getApplicationContext()).getUserInfo();
		if(userList.get(position).getFriendShip() == 1){//已关注，请求不关注
			try {
				final Map<String, String> params = new HashMap<String, String>();
				params.put("fid", userList.get(position).getUid());
				params.put("accessToken", mUserInfo.getString("accessToken")); 
				final HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("textView", v);
				hashMap.put("userList", userList);
				hashMap.put("position", position);
				hashMap.put("option", "delete");
				
				new Thread(new Runnable(){
					@Override
					public void run() {
						String back = UserModel.delFriend(params);
						hashMap.put("content", back);
						// The reply goes back in the same map, so message 2 needs no other state
						// to find the row.
						mHandler.sendMessage(mHandler.obtainMessage(2, hashMap));
					}
				}).start();
			} catch (JSONException e) {
				e.printStackTrace();
				// When the token can't be read, no request thread starts, so the commit dialog
				// from message 1 is closed here.
				dismissCommitDialog();
			}
		}else{//未关注请求关注
			try {
				final Map<String, String> params = new HashMap<String, String>();
				params.put("fid", userList.get(position).getUid());
				params.put("accessToken", mUserInfo.getString("accessToken")); 
				final HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("textView", v);
				hashMap.put("userList", userList);
				hashMap.put("position", position);
				hashMap.put("option", "create");
				new Thread(new Runnable(){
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
	 * Posted rather than dismissed directly, so it runs after message 1, which toFriend queued
	 * earlier, has created and shown mDu.
	 */
	private void dismissCommitDialog(){
		mHandler.post(new Runnable(){
			@Override
			public void run() {
				if(mDu != null && mDu.isShowing()) mDu.dismiss();
			}
		});
	}
}
