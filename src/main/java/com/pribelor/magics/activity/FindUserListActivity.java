/*
 * Shows a searchable, pageable list of users and lets the user send friend requests from it. On
 * start it fills the list from users cached in the database, or shows a loading mask when none are
 * cached, and asks FriendDao to schedule a hot-user fetch. When a broadcast reaches receiver, the
 * cache is read again and the mask is hidden. Keyword search and paging requests go out through
 * requestSearch with requestCallback, and the current step of loadState decides whether shown
 * users replace the list or are added to it. A friend request moves an item's apply state from 0
 * to 1 when it is sent, then to 2 or back to 0 when handleMessage reports the result.
 */
package com.pribelor.magics.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.HotUserListAdapter;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.dao.FriendDao;
import com.pribelor.magics.entity.FriendBean;
import com.pribelor.magics.entity.HotUserBean;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.callback.MessageSender;
import com.pribelor.magics.view.PullToRefreshView;
import com.dratatec.basic.BaseActivity;
import com.dratatec.basic.anim.DelayedAnimation;
import com.dratatec.basic.views.anim.ViewAnimator;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.http.HttpClient2;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.Sequence;
import com.dratatec.basic.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindUserListActivity extends BaseActivity {
	
	/**
	 * Broadcast action handed to the base class in the constructor; broadcasts are handled in
	 * receiver below.
	 */
	public static String UPDATE_ACTION = "action:update_hot_user_success";

	PullToRefreshView pullListView;

	/**
	 * Paging state, created in onCreate with a maximum of 30. When the first value of its current
	 * step is 1, the list must be cleared before rows are added.
	 */
	Sequence loadState;

	EditText keywordInput;
	
	View hintView;
	
	View clearButton;
	
	/**
	 * While this is true, receiver won't replace the list from the cache; onCreate starts it at
	 * false.
	 */
	boolean loading;

	private HttpCallback requestCallback = new FindUserListLoadTask(this);;
	
	private TextView.OnEditorActionListener editorActionListener = new FindUserListSearchListener(this);
	
	private TextWatcher textWatcher = new FindUserListTextWatcher(this);

	private HotUserListAdapter adapter;
	
	/**
	 * Current search term, empty at start; it is sent as-is in each search request.
	 */
	String keyword = "";
	
	private List<HotUserBean> hotUsers;
	
	public FindUserListActivity() {
		super(UPDATE_ACTION);
	}

	private void initViews() {
		hintView = this.getView(R.id.hintTip);
		clearButton = this.setOnClickListener(R.id.clearSearchText);
		keywordInput = (EditText)this.getView(R.id.keyword);
		keywordInput.setOnEditorActionListener(editorActionListener);
		keywordInput.addTextChangedListener(textWatcher);
		//set list
		pullListView = (PullToRefreshView) this.getView(R.id.pListView);
		adapter = new HotUserListAdapter(this, new ArrayList<HotUserBean>(), this);
		pullListView.setAdapter(adapter);
		pullListView.setOnLoadPagingListener(new FindUserListPageListener(this));
		// Cached users are shown at once, and the refreshing state of pullListView is turned off
		// because there is data to show.
		hotUsers = this.loadCachedUsers();
		if(hotUsers != null && hotUsers.size() > 0){
			this.showHotUsers(hotUsers);
			pullListView.setRefreshing(false);
		}else{
			// With nothing cached, a mask with a progress text and a spinner covers the list until
			// receiver hides them.
			this.getView(R.id.maskBar).setVisibility(View.VISIBLE);
			((TextView)this.getView(R.id.progressText)).setText("热门人物加载中...");
			this.getView(R.id.progressBar1).setVisibility(View.VISIBLE);
		}
		FriendDao.scheduleHotFriends(this);
	}
	
	/**
	 * Copies the row's fields into a FriendBean and opens the profile screen with it under the key
	 * user. Gender text that isn't a number becomes 0. A row that can't be found shows a message
	 * instead.
	 */
	private void openUserDetail(int position) {
		UserInfoBean userInfo = adapter.getItem(position);
		if(userInfo != null){
			FriendBean user = new FriendBean();
			user.setAlias(null);
			user.setAvatar(userInfo.getUserIcon());
			user.setGender(StringUtils.parseInt(userInfo.getGender(), 0));
			user.setName(userInfo.getUserName());
			user.setHuid(userInfo.getHuId());
			user.setId(userInfo.getUserId());
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("user", user);
			this.intent(OthersPersonCenterActivity.class, data);
		}else{
			showShort("列表已经失效，请刷新列表后重试！");
		}
	}

	@SuppressWarnings("unchecked")
	void showHotUsers(List<HotUserBean> users) {
		// A step whose first value is 1 starts over: the old rows are cleared, and an empty result
		// also shows a no-users-found message. Other steps only add rows.
		if(loadState.peek()[0] == 1){
			adapter.clearData();
			if(users == null || users.size() <= 0){
				this.showShort("没有找到相关用户");
			}
		}
		if(users != null && users.size() > 0){
			adapter.addData(users);
		}
		adapter.notifyDataSetChanged();
	}
	
	void requestSearch(int[] steps){
		// The two values of the paging step follow the keyword in the request code, together with
		// the current user's access token.
		HttpClient2.request(this, null, ServiceCodes.getFindUserListCode(keyword, steps[0], steps[1], PribeLorApplication.getUser(this).getAccessToken()), requestCallback);
	}

	@SuppressWarnings("unchecked")
	private List<HotUserBean> loadCachedUsers() {
		try {
			// Any query failure is printed and returned as null, which callers treat like an empty
			// cache.
			return DbHelper.queryAll(this, HotUserBean.class);
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private void applyFriend(int position){
		UserInfoBean userInfo = adapter.getItem(position);
		if(userInfo != null){
			// Only items in state 0 are sent. State 1 is set as soon as the send is accepted, so a
			// second tap on the same row does nothing.
			if(userInfo.getApplyState() == 0){
				if(MessageSender.sendFriendRequest(this, PribeLorApplication.getUser(this), userInfo.getUserId(), new FindUserListChatCallback(this, position))){
					userInfo.setApplyState(1);
					adapter.notifyDataSetChanged();
				}
			}
		}else{
			showShort("数据失效，请刷新后重试！");
		}
	}

	final void hideClearButton(){
		// The visibility checks in both methods stop each keystroke from restarting the fade.
		// Showing sets the view visible before fading it from 0 to 1, so the fade can be seen.
		if(clearButton.getVisibility() == View.VISIBLE){
			ViewAnimator.animateAlpha(clearButton, 1f, 0f, new FindUserListHideViewTask(this, 150L));
		}
	}

	final void showClearButton(){
		if(clearButton.getVisibility() != View.VISIBLE){
			clearButton.setVisibility(View.VISIBLE);
			ViewAnimator.animateAlpha(clearButton, 0f, 1f, new DelayedAnimation(150L));
		}
	}
	
	@Override
	protected void handleMessage(int what, final Object data) {
		// Messages are dropped while THIS_ACTIVITY_STATE is false.
		if(!THIS_ACTIVITY_STATE)
			return;
		if(what == 10){
			// Code 10 carries the row position as data and sets that row to state 2. Code 11 below
			// resets it to 0 so the request can be sent again. Data that can't be parsed becomes
			// -1.
			int position = StringUtils.parseInt(String.valueOf(data), -1);
			onApplySuccess(position);
		}else if(what == 11){
			int position = StringUtils.parseInt(String.valueOf(data), -1);
			onApplyFailed(position);
		}
	}

	private void onApplyFailed(int position) {
		UserInfoBean userInfo = adapter.getItem(position);
		showShort("申请失败！");
		if(userInfo != null){
			userInfo.setApplyState(0);
			adapter.notifyDataSetChanged();
		}
	}

	private void onApplySuccess(int position) {
		UserInfoBean userInfo = adapter.getItem(position);
		showShort("申请成功！");
		if(userInfo != null){
			userInfo.setApplyState(2);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_user_list);
		// loadState must exist before initViews runs, because showing cached users there peeks at
		// it.
		loadState = Sequence.create();
		loadState.setMax(30);
		loading = false;
		initViews();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			this.finishAnim(R.anim.camera_finish_anim_in, R.anim.scale_out_anim);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/****************************Statics Start*****************************/
	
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
	}
	
	/****************************Statics End*****************************/
	
	@Override
	protected void onViewClick(View v) {
		switch(v.getId()){
		case R.id.back:
			if(AppUtils.isKeyboardShown(FindUserListActivity.this)){
				AppUtils.hideKeyboardForBinder(FindUserListActivity.this, keywordInput.getWindowToken());
			}
			this.finishAnim(R.anim.camera_finish_anim_in, R.anim.scale_out_anim);
			break;
		case R.id.clearSearchText:
			keywordInput.setText("");
			break;
		case R.id.fNode:
			// Row tags hold the list position; a tag that isn't a number becomes -1.
			int position = StringUtils.parseInt(String.valueOf(v.getTag()), -1);
			openUserDetail(position);
			break;
		case R.id.applyBtn:
			// A hidden apply button is ignored; its tag holds the row position.
			if(v.getVisibility() != View.VISIBLE)
				break;
			int pos = StringUtils.parseInt(String.valueOf(v.getTag()), -1);
			applyFriend(pos);
			break;
		}
	}

	@Override
	protected synchronized void receiver(Context context, Intent intent) {
		// A reload happens only when the activity is active and no load is running, but the mask
		// and spinner are hidden either way.
		if(THIS_ACTIVITY_STATE && !loading){
			hotUsers = this.loadCachedUsers();
			if(hotUsers != null && hotUsers.size() > 0){
				this.showHotUsers(hotUsers);
				pullListView.setRefreshing(false);
			}
		}
		this.getView(R.id.maskBar).setVisibility(View.GONE);
		this.getView(R.id.progressBar1).setVisibility(View.GONE);
	}

}
