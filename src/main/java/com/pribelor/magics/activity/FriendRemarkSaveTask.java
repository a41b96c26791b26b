/*
 * Saves the alias typed for the selected friend. parseResponse takes the friend at the activity's
 * groupIndex and childIndex, stores the alias and a new pinyin key in the friend table, copies the
 * friend name into the chat and circle history tables, and reloads the groups. onSuccess
 * broadcasts a friend update and redraws the list from those groups, while onStart and onFinish
 * show and hide the mask and progress bar.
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

class FriendRemarkSaveTask extends HttpCallback {

	final MyFriendsActivity activity;

	private List<FriendGroupBean> groups;

	FriendRemarkSaveTask(MyFriendsActivity activity, String... pickFields) {
		super(pickFields);
		this.activity = activity;
	}

	@Override
	public Object parseResponse(String s) {
		// The indexes must still point at the friend the dialog was opened for; a null result
		// skips all writes and leaves groups null.
		FriendBean friend = activity.friendAdapter.getFriend(
				activity.groupIndex, activity.childIndex);
		if (friend != null) {
			friend.setAlias(activity.remarksInput.getText().toString());
			// The pinyin is rebuilt from getFriendName, so the sort key follows the name after the
			// alias is set.
			friend.setPinyin(PinyinHelper.getInitialLetters(
					friend.getFriendName(), 2));
			FriendDao dao = new FriendDao(PribeLorApplication.getInstance());
			dao.update(friend, FriendBean.getTableNameToUser(PribeLorApplication.getInstance()));
			try {
				// A failed decrypt leaves the friend row updated, but the history tables keep the
				// old name.
				String fid = TripleDesCipher.decrypt(friend.getId());
				SessionManager sessionManager = SessionManager
						.getInstance(PribeLorApplication.getInstance());
				sessionManager.execSQL("update "
						+ ChatHistoryBean.getTableNameToUser()
						+ " set fromName = ? where fromId = ?", new String[] {
						friend.getFriendName(), fid });
				sessionManager.execSQL("update "
						+ CircleHistoryBean.getTableNameToUser()
						+ " set fromName = ? where fromId = ?", new String[] {
						friend.getFriendName(), fid });
			} catch (Exception e) {
				e.printStackTrace();
			}
			groups = activity.loadFriendGroups(null);
		}

		return null;
	}

	@Override
	public void onStart() {
		activity.getView(R.id.maskBar).setVisibility(View.VISIBLE);
		activity.getView(R.id.progressBar1).setVisibility(View.VISIBLE);
	}

	@Override
	public void onError(Context cxt, int code, String errorMessage) {
		if (!activity.THIS_ACTIVITY_STATE) {
			return;
		}
		activity.postShowShort("修改失败");
	}

	@Override
	public void onSuccess(Object result) {
		// The broadcasts are sent before the activity check, so they go out even when the activity
		// flag is false.
		PribeLorApplication.getInstance().sendBroadcast(
				new Intent("friends_update_action"));
		PribeLorApplication.getInstance().sendBroadcast(
				new Intent("friends_update_action"));
		if (!activity.THIS_ACTIVITY_STATE) {
			return;
		}
		activity.showShort(activity
				.getString(R.string.success_text));
		if(groups != null){
			activity.keywordEdit.setText("");
			activity.showFriendGroups(groups);
		}
	}

	@Override
	public void onFinish() {
		if (!activity.THIS_ACTIVITY_STATE) {
			return;
		}
		activity.getView(R.id.maskBar).setVisibility(View.GONE);
		activity.getView(R.id.progressBar1).setVisibility(View.GONE);
		
	}

}
