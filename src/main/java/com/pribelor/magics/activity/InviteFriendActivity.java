/*
 * Shows the invite screen and sends each tapped button to another screen: user search, Sina Weibo
 * friends, local contacts, or other social apps. onCreate sets the layout and registers four
 * buttons. BaseActivity then hands clicks to onViewClick, which switches on the view id and calls
 * a private helper that starts the target activity. Leaving by the back key or the back view uses
 * the same fade_in/push_right_out animation pair. onResume and onPause mark the page start and end
 * for Umeng analytics.
 */
package com.pribelor.magics.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.pribelor.magics.R;
import com.dratatec.basic.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 邀请好友
 */
public class InviteFriendActivity extends BaseActivity {

	/**
	 * 初始化点击事件
	 */
	private void initClickListeners() {
		setOnClickListener(R.id.inviteSinaFriendBtn);
		setOnClickListener(R.id.inviteOtherFriendBtn);
		setOnClickListener(R.id.inviteContactsFriendBtn);
		setOnClickListener(R.id.magicsSearch);
	}

	/**
	 * 打开搜索用户列表
	 */
	private void openFindUsers() {
		// The search screen is the only target here opened with its own enter and exit animation
		// pair.
		intent(FindUserListActivity.class, R.anim.scale_in_anim, R.anim.fade_out);
	}

	/**
	 * 邀请新浪微博好友
	 */
	private void inviteSinaFriends() {
		intent(InviteSinaFriendsActivity.class);
	}

	/**
	 * 邀请本地通讯录好友
	 */
	private void inviteContacts() {
		intent(inviteContactsActivity.class);
	}

	/**
	 * 邀请其他社交应用
	 */
	private void inviteOtherFriends() {
		intent(InviteSSOActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friend);
		initClickListeners();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// A repeat count of 0 limits the custom finish to the first press; held-key repeats and
		// all other keys go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finishAnim(R.anim.fade_in, R.anim.push_right_out);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName()); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onViewClick(View view) {
		super.onViewClick(view);
		switch (view.getId()) {
			case R.id.back:
				finishAnim(R.anim.fade_in, R.anim.push_right_out);
				break;
			case R.id.magicsSearch:
				openFindUsers();
				break;
			case R.id.inviteSinaFriendBtn:
				inviteSinaFriends();
				break;
			case R.id.inviteContactsFriendBtn:
				inviteContacts();
				break;
			case R.id.inviteOtherFriendBtn:
				inviteOtherFriends();
				break;
			default:
				break;
		}
	}
}
