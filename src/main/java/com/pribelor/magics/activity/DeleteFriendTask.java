/*
 * Callback for deleting a friend. resetState shows the mask and progress bar. parseResponse
 * removes the friend's local rows from the friend table and the circle history and message tables,
 * sends a chat command and reloads the friend groups. onSuccess refreshes the list, shows a toast
 * and broadcasts a message-list refresh. onFinish hides the progress views only while the fragment
 * is active.
 */
package com.pribelor.magics.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.callback.MessageSender;
import com.pribelor.magics.dao.FriendDao;
import com.pribelor.magics.entity.CircleHistoryBean;
import com.pribelor.magics.entity.CircleMessageBean;
import com.pribelor.magics.entity.FriendBean;
import com.pribelor.magics.entity.FriendGroupBean;
import com.pribelor.magics.utils.TripleDesCipher;
import com.dratatec.basic.http.HttpCallback;

import java.util.List;

/**
 * 删除朋友任务
 */
class DeleteFriendTask extends HttpCallback {

	final MyFriendsFragment host;
	
	/**
	 * Friend groups reloaded after the deletion. This stays null until parseResponse runs with
	 * args, and onFailure uses that to tell whether local cleanup has already happened.
	 */
	private List<FriendGroupBean> friendGroups;
	
	public DeleteFriendTask(MyFriendsFragment host, String... args) {
		super(args);
		this.host = host;
	}
	
	@Override
	public Object parseResponse(String response) {
		// With no args there is no id, so nothing is deleted and friendGroups stays null, which
		// makes onSuccess clear the list.
		if (args != null) {
			FriendDao dao = new FriendDao(PribeLorApplication.getInstance());
			// The friend table is matched on the id exactly as passed, while the circle tables
			// below are matched on the decrypted form of the same id.
			dao.delete(FriendBean.getTableNameToUser(PribeLorApplication.getInstance()), "id = ?", new String[]{args[0]});
			try {
				String fromId = TripleDesCipher.decrypt(args[0]);
				dao.delete(CircleHistoryBean.getTableNameToUser(), "fromId = ?", new String[]{fromId});
				dao.delete(CircleMessageBean.getTableNameToUser(), "fromId = ?", new String[]{fromId});
				MessageSender.sendChatCmd(PribeLorApplication.getInstance(), fromId);
			} catch (Exception e) {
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
	public void onNetworkError(Context context) {
	}

	@Override
	public void onFailure(Context context, int code, String responseString) {
		// Codes 405 and 406 take the success path. If parseResponse did not run, it is run here
		// so the local rows are removed and friendGroups is loaded before onSuccess.
		if (code == 405 || code == 406) {
			if (friendGroups == null) {
				parseResponse(responseString);
			}
			onSuccess(null);
		} else if (code == 404) {
			host.showShort("删除失败，请重启动客户端后重试！");
		} else {
			host.showShort("删除失败");
		}
	}
	
	@Override
	public void onSuccess(Object result) {
		// Null or empty groups clear the adapter instead of calling updateFriendList, so the last
		// deleted friend does not stay on screen.
		if (friendGroups == null || friendGroups.size() <= 0) {			
			host.friendsAdapter.clear();
			host.friendsAdapter.notifyDataSetChanged();
		} else {
			host.updateFriendList(friendGroups);
		}
		
		host.showShort(host.getString(R.string.success_text));
		
		//通知消息刷新链表
		Intent intent = new Intent("NEW_MESSAGE_ACTION_TYPE_1");
		PribeLorApplication.getInstance().sendBroadcast(intent);
	}
	
	@Override
	public void onFinish() {
		// Skips the view updates once the fragment is no longer active.
		if (!host.isActive) {
			return;
		}		
		host.findView(R.id.maskBar).setVisibility(View.GONE);
		host.findView(R.id.progressBar1).setVisibility(View.GONE);
	}
	
	@Override
	public void onNoArFound(Context context) {
	}
}
