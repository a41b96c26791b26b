/*
 * Shows incoming friend applications in a slide-to-delete list, lets the user open an applicant's
 * profile or accept an application, and clears unread markers on entry. onCreate marks everything
 * read, registers the load callback, builds an empty adapter and starts async task 10.
 * handleMessage with code 10 then copies applyList into the adapter or shows the empty view.
 * Accepting posts a JSON request whose outcome goes to FriendApplyAcceptTask, which receives the
 * activity, position and item. Package-level members such as applyList, adapter,
 * saveWelcomeMessage, sendWelcomeMessage and deleteApply are reachable from the helper classes
 * built with this activity.
 */
package com.pribelor.magics.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.FriendApplyAdapter;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.callback.MessageSender;
import com.pribelor.magics.dao.ChatMessageDao;
import com.pribelor.magics.entity.ChatMessageBean;
import com.pribelor.magics.entity.FriendApplyBean;
import com.pribelor.magics.entity.FriendBean;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.view.SlideDeleteListView;
import com.pribelor.magics.view.SlideDeleteListener;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.BaseActivity;
import com.dratatec.basic.db.SessionManager;
import com.dratatec.basic.http.ContentTypes;
import com.dratatec.basic.http.HttpClient2;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.NotificationHelper;
import com.dratatec.basic.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFriendApplyActivity extends BaseActivity {

	/**
	 * Never assigned inside this class; it must be set before code 10 is handled, and null or
	 * empty makes handleMessage show the no-data view.
	 */
	List<FriendApplyBean> applyList;

	FriendApplyAdapter adapter;

	/**
	 * Registered in onCreate through setAsynchronous before startAsyncTask(10), so the load has a
	 * listener when it runs.
	 */
	private AsyncCallback asyncListener = new MyFriendApplyLoadTask(this);

	private SlideDeleteListener slideDeleteListener = new MyFriendApplyItemListener(this);

	/**
	 * Resets the stored new-apply counter to "0" and flips every row with unread = 1 to 0 in the
	 * apply table, so opening this screen clears all pending markers.
	 */
	private void markAllRead() {
		this.saveToSharedPreferences("APPLY:NEW_FRIENDS_APPLY_MESSAGE_FILE",
				"APPLY:NEW_FRIENDS_APPLY_MESSAGE_KEY", "0");
		SessionManager sessionManager = SessionManager.getInstance(this);
		sessionManager.execSQL("update " + FriendApplyBean.getTableNameToUser(this) + " set unread = ? where unread = ?",
				(Object[]) new String[] { "0", "1" });
	}

	/**
	 * pos comes from the clicked view's tag, and an unparsable tag becomes -1. The apply row is
	 * copied into a FriendBean (alias null, gender parsed with 0 as fallback) and passed under the
	 * key "user"; a null item shows a loading-error toast instead.
	 */
	private void openProfile(int pos) {
		FriendApplyBean bean = adapter.getItem(pos);
		if (bean != null) {
			FriendBean user = new FriendBean();
			user.setAlias(null);
			user.setAvatar(bean.getFromAvatar());
			user.setGender(StringUtils.parseInt(bean.getGender(), 0));
			user.setName(bean.getFromName());
			user.setHuid(bean.getHuid());
			user.setId(bean.getFromId());

			Map<String, Object> m = new HashMap<String, Object>();
			m.put("user", user);
			intent(OthersPersonCenterActivity.class, m);
		} else {
			this.showShort(getString(R.string.data_loading_error_text));
		}
	}

	/**
	 * Stores the welcome line locally as a message from the applicant to the current user.
	 */
	void saveWelcomeMessage(FriendApplyBean applyBean) {
		ChatMessageBean welcomeMessage = buildWelcomeMessage(applyBean);
		ChatMessageDao dao = new ChatMessageDao(this);
		// retry once if the first insert fails
		if (!dao.insert(welcomeMessage, ChatMessageBean.getTableNameToUser(this))) {
			dao.insert(welcomeMessage, ChatMessageBean.getTableNameToUser(this));
		}
	}

	/**
	 * rowid is the local _id of one apply row; only that row is removed.
	 */
	void deleteApply(String rowid) {
		SessionManager sessionManager = SessionManager.getInstance(this);
		sessionManager.delete(FriendApplyBean.getTableNameToUser(this), "_id = ?", new String[] { rowid });
	}

	/**
	 * Fixed layout values: a 720x1280 canvas, text placed at "0.40", an empty url, state 1, and
	 * the epoch-millisecond timestamp as a string.
	 */
	private ChatMessageBean buildWelcomeMessage(FriendApplyBean bean) {
		UserInfoBean user = PribeLorApplication.getUser(this);
		ChatMessageBean welMsg = new ChatMessageBean();
		welMsg.setFromAvatar(bean.getFromAvatar());
		welMsg.setFromName(bean.getFromName());
		welMsg.setFromId(bean.getFromId());
		welMsg.setText("好友添加成功，开始聊天吧！");
		welMsg.setTextTop("0.40");
		welMsg.setToId(user.getId());
		welMsg.setWidth(720);
		welMsg.setHeight(1280);
		welMsg.setCreateTime("" + System.currentTimeMillis());
		welMsg.setUrl("");
		welMsg.setState(1);
		return welMsg;
	}

	private void initListView() {
		SlideDeleteListView listView = (SlideDeleteListView) getView(R.id.pListView);
		// Starts empty; rows arrive later in handleMessage.
		adapter = new FriendApplyAdapter(this, new ArrayList<FriendApplyBean>(), this);
		listView.setAdapter(adapter);
		listView.setSlideDeleteListener(slideDeleteListener);
	}

	void checkItemState(int pos) {
		FriendApplyBean apply = adapter.getItem(pos);
		if (apply != null) {

		}
	}

	private void acceptFriendApply(int pos) {
		FriendApplyBean apply = adapter.getItem(pos);
		if (apply != null) {
			String addFriendCode = ServiceCodes.getAddFriendCode();
			Map<String, Object> loginParas = new HashMap<String, Object>();
			loginParas.put("access_token", PribeLorApplication.getUser(MyFriendApplyActivity.this).getAccessToken());
			// An unparsable applicant id is sent as -1.
			loginParas.put("to_usr_id", StringUtils.parseLong(apply.getFromId(), -1L));
			// The content type is set through a static call just before the post, so the JSON body
			// goes out with it.
			ContentTypes.setContentType("application/json");
			HttpClient2.post(addFriendCode, this, AppUtils.getGson().toJson(loginParas),
					new FriendApplyAcceptTask(this, pos, apply));
		}
	}

	/**
	 * Unlike saveWelcomeMessage, this message runs from the current user to the applicant and is
	 * handed to MessageSender; _id -10 and attrTag "a" are set only here.
	 */
	void sendWelcomeMessage(FriendApplyBean apply) {
		UserInfoBean user = PribeLorApplication.getUser(this);
		ChatMessageBean welMsg = new ChatMessageBean();
		welMsg.set_id(-10);
		welMsg.setAttrTag("a");
		welMsg.setFromAvatar(user.getUserIcon());
		welMsg.setFromName(user.getUserName());
		welMsg.setFromId(user.getId());
		welMsg.setText("好友添加成功，开始聊天吧！");
		welMsg.setTextTop("0.40");
		welMsg.setToId(apply.getFromId());
		welMsg.setUrl("");
		welMsg.setWidth(720);
		welMsg.setHeight(1280);
		welMsg.setCreateTime("" + System.currentTimeMillis());
		
		MessageSender.sendChatMessages(this, new ChatMessageBean[] { welMsg });
	}

	@Override
	protected void handleMessage(int code, Object msg) {
		if (code == 10) {
			// Clears before adding, so a repeated code-10 result replaces the rows instead of
			// duplicating them; the progress bar is hidden in both branches.
			if (applyList != null && applyList.size() > 0) {
				adapter.clearData();
				adapter.addAll(applyList);
				adapter.notifyDataSetChanged();
			} else {
				getView(R.id.notDataView).setVisibility(View.VISIBLE);
			}
			getView(R.id.progressBar1).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.fNode:
			int pos = StringUtils.parseInt(String.valueOf(v.getTag()), -1);
			openProfile(pos);
			break;
		case R.id.applyBtn:
			int applyPos = StringUtils.parseInt(String.valueOf(v.getTag()), -1);
			FriendApplyBean apply = adapter.getItem(applyPos);
			// State 0 is moved to 1 before the request, so a second tap matches neither branch and
			// does nothing until the state changes again.
			if (apply.getState() == 0) {
				apply.setState(1);
				acceptFriendApply(applyPos);
			} else if (apply.getState() == 2) {
				checkItemState(applyPos);
			}
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_friend_apply);
		// Notification 1003 is cleared here and again in onResume, so returning to the screen also
		// dismisses it.
		NotificationHelper.cancel(1003);
		PribeLorApplication.cacheBool = true;
		markAllRead();
		setAsynchronous(asyncListener);
		// The adapter must exist before startAsyncTask, because handleMessage writes into it.
		initListView();
		getView(R.id.progressBar1).setVisibility(View.VISIBLE);
		startAsyncTask(10);
	}

	@Override
	protected void onDestroy() {
		if (adapter != null) {
			// Released before super.onDestroy while the adapter is still usable.
			adapter.release();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int kCode, KeyEvent kEvent) {
		boolean isConsumed = false;
		// Only the first back-key event is consumed and animates the finish; auto-repeat events go
		// to the base class.
		if (kCode == KeyEvent.KEYCODE_BACK && kEvent.getRepeatCount() == 0) {
			isConsumed = true;
			finishAnim();
		} else {
			isConsumed = super.onKeyDown(kCode, kEvent);
		}
		return isConsumed;
	}

	public void onPause() {
		super.onPause();
		// The page end is reported before the session pause, mirroring the start-then-resume order
		// in onResume.
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);

	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
		NotificationHelper.cancel(1003);
	}

}
