/*
 * Shows the current user's praise messages, read from a per-user local table newest first, and
 * lets a tapped avatar open that sender's profile. Creating the screen marks matching chat-history
 * rows as read before the list is built. Resuming cancels notification 1008, sets isForeground and
 * clears the cache entry under the key from getPraiseLocalKey. onDestroy resets isForeground and
 * releases the adapter. deleteMessage removes one stored row by its _id.
 */
package com.pribelor.magics.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.PraiseAdapter;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.entity.ChatHistoryBean;
import com.pribelor.magics.entity.FriendBean;
import com.pribelor.magics.entity.PraiseMessageBean;
import com.pribelor.magics.view.SlideDeleteListView;
import com.pribelor.magics.view.SlideDeleteListener;
import com.dratatec.basic.BaseActivity;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.db.SessionManager;
import com.dratatec.basic.util.NotificationHelper;
import com.dratatec.basic.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyPraiseListActivity extends BaseActivity {
	private PraiseAdapter adapter;
	private SlideDeleteListener slideDeleteListener = new PraiseListListener(this);
	/**
	 * Set true in onResume and false only in onDestroy, so it stays true while the screen is
	 * paused. Other classes can read it without an instance.
	 */
	public static boolean isForeground;

	/**
	 * The key is per user: user id 42 gives PRAISE_NEW_MESSAGE_LOCAL_KEY_42. With no current user
	 * a fixed default key is used. onResume clears the cache entry under this key.
	 */
	public static String getPraiseLocalKey() {
		if (PribeLorApplication.getCurrentUser() == null) {
			return "PRAISE_NEW_MESSAGE_LOCAL_KEY_DEFAULT";
		}
		return "PRAISE_NEW_MESSAGE_LOCAL_KEY_" + PribeLorApplication.getCurrentUser().getId();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_praise_list);
		startClickSleepTime(500);
		// Runs before initListView, so the read flags are updated first.
		markChatHistoryRead();
		initListView();
	}

	protected void onDestroy() {
		isForeground = false;
		if (adapter != null) {
			adapter.release();
		}
		super.onDestroy();
	}

	/**
	 * 标记通知消息已读取
	 */
	private void markChatHistoryRead() {
		// Bind values fill the placeholders in order: unread gets 0 and fromId gets -12, in the
		// current user's chat-history table.
		SessionManager.getInstance(this).execSQL(
				"update " + ChatHistoryBean.getTableNameToUser(this) + " set unread = ? where fromId = ?",
				(Object[]) new String[] { "0", "-12" });
	}

	private void initListView() {
		SlideDeleteListView deleteListView = (SlideDeleteListView) getView(R.id.lListView);
		deleteListView.setSlideDeleteListener(slideDeleteListener);
		List<PraiseMessageBean> beans = null;
		// A failed query is only logged. The null that remains becomes an empty list, so the
		// adapter is always built and an empty table shows an empty list.
		try {
			beans = DbHelper.queryOrderBy(this, PraiseMessageBean.getTableNameToUser(this), PraiseMessageBean.class,
					"createTime desc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (beans == null) {
			beans = new ArrayList<PraiseMessageBean>();
		}
		adapter = new PraiseAdapter(this, beans, this);
		deleteListView.setAdapter(adapter);
	}

	protected void onViewClick(View v) {
		super.onViewClick(v);
		switch (v.getId()) {
		case R.id.headImage:
			// The avatar's tag holds its row position. A tag that does not parse gives -1, which
			// openUserCenter passes straight to adapter.getItem.
			openUserCenter(StringUtils.parseInt(String.valueOf(v.getTag()), -1));
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the profile from fields stored on the praise row: name, avatar, gender, huid and id.
	 * When getItem returns null, a loading-error toast is shown instead.
	 */
	private void openUserCenter(int position) {
		PraiseMessageBean item = adapter.getItem(position);
		if (item != null) {
			FriendBean user = new FriendBean();
			user.setAlias(null);
			user.setAvatar(item.getFromAvatar());
			// A gender string that does not parse becomes 0.
			user.setGender(StringUtils.parseInt(item.getGender(), 0));
			user.setName(item.getFromName());
			user.setHuid(item.getHuid());
			user.setId(item.getFromId());
			Map<String, Object> map = new HashMap<String, Object>();
			// The profile screen receives the bean under the key user.
			map.put("user", user);
			intent(OthersPersonCenterActivity.class, map);
		} else {
			showShort(getString(R.string.data_loading_error_text));
		}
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
		// Opening the list dismisses notification 1008 and clears the stored new-praise entry for
		// this user.
		NotificationHelper.cancel(1008);
		isForeground = true;
		removeCache(getPraiseLocalKey());
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Only the first back event is handled with the closing animation. Repeats while the key
		// is held go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { // 返回键
			finishAnim();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void openChat(int position) {
		PraiseMessageBean item = adapter.getItem(position);
		if (item != null) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("fromId", item.getFromId());
			map.put("fromName", item.getFromName());
			intent(ChatListActivity.class, map);
		}
	}

	/**
	 * Deletes only the stored row; the adapter's rows are not changed here.
	 */
	void deleteMessage(String id) {
		SessionManager.getInstance(this).delete(PraiseMessageBean.getTableNameToUser(this), "_id = ?", new String[] { id });
	}

}
