/*
 * Saves a friend's remark. resetState shows the mask and progress bar. After the server responds,
 * parseResponse sets the selected friend's alias and pinyin, rewrites the sender names in chat and
 * circle history, and reloads the friend groups. onSuccess broadcasts a friends update and, while
 * the fragment is active, clears the search box and refreshes the list. onFinish hides the
 * progress views only when the fragment is active.
 */
package com.pribelor.magics.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.dao.FriendDao;
import com.pribelor.magics.entity.ChatHistoryBean;
import com.pribelor.magics.entity.CircleHistoryBean;
import com.pribelor.magics.entity.FriendBean;
import com.pribelor.magics.entity.FriendGroupBean;
import com.pribelor.magics.utils.PinyinHelper;
import com.pribelor.magics.utils.TripleDesCipher;
import com.dratatec.basic.db.SessionManager;
import com.dratatec.basic.http.HttpCallback;

import java.util.List;

/**
 * 保存备注名任务
 */
class RemarkSaveTask extends HttpCallback {

	final MyFriendsFragment host;
	
	private List<FriendGroupBean> friendGroups;
	
	RemarkSaveTask(MyFriendsFragment host, String... args) {
		super(args);
		this.host = host;
	}
	
	@Override
	public Object parseResponse(String response) {
		// The friend is looked up by the fragment's current group and child positions, so these
		// must still point at the edited row; a null result skips everything and leaves
		// friendGroups null.
		FriendBean f = host.friendsAdapter.getFriend(host.groupPosition, host.childPosition);
		if (f != null) {
			// The alias is read from the remarks input when the response arrives, not from the
			// request arguments.
			f.setAlias(host.remarksInput.getText().toString());
			// Pinyin initials are recomputed after the alias changes, with 2 passed to the helper,
			// so the list sorts by the new name.
			f.setPinyin(PinyinHelper.getInitialLetters(f.getFriendName(), 2));
			new FriendDao(PribeLorApplication.getInstance()).update(f, FriendBean.getTableNameToUser(PribeLorApplication.getInstance()));
			try {
				String fromId = TripleDesCipher.decrypt(f.getId());
				SessionManager sm = SessionManager.getInstance(PribeLorApplication.getInstance());
				String sql = "update " + ChatHistoryBean.getTableNameToUser() + " set fromName = ? where fromId = ?";
				// History rows are matched on the decrypted id and take getFriendName as their
				// sender name.
				sm.execSql(sql, new String[]{f.getFriendName(), fromId});				
				sql = "update " + CircleHistoryBean.getTableNameToUser() + " set fromName = ? where fromId = ?";
				sm.execSql(sql, new String[]{f.getFriendName(), fromId});				
			} catch (Exception e) {
				// A decryption or SQL failure leaves the histories unchanged, but the friend row
				// stays updated and the groups are still reloaded.
				e.printStackTrace();
			}
			friendGroups = host.queryFriends(null);
		}
		return null;
	}
	
	@Override
	public void resetState() {	
		host.findView(R.id.maskBar).setVisibility(View.VISIBLE);
		host.findView(R.id.progressBar1).setVisibility(View.VISIBLE);
	}

	@Override
	public void onFailure(Context context, int code, String responseString) {
		if (host.isActive) {
			host.showWarning("修改失败");
		}
	}
	
	@Override
	public void onSuccess(Object result) {
		//通知消息刷新链表
		Intent intent = new Intent("friends_update_action");
		PribeLorApplication.getInstance().sendBroadcast(intent);
		intent = new Intent("friends_update_action");	
		PribeLorApplication.getInstance().sendBroadcast(intent);

		if (host.isActive) {
			host.showShort(host.getString(R.string.success_text));
			// Clears the keyword filter before showing the reloaded groups, so the full list is
			// displayed.
			if (friendGroups != null) {
				host.keywordInput.setText("");
				host.updateFriendList(friendGroups);
			}
		}
	}
	
	@Override
	public void onFinish() {
		if (!host.isActive) {
			return;
		}		
		host.findView(R.id.maskBar).setVisibility(View.GONE);
		host.findView(R.id.progressBar1).setVisibility(View.GONE);
	}
}
