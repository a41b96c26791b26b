/*
 * Deletes one friend. parseResponse removes the local friend row by the encrypted id in params[0],
 * then removes circle rows for the decrypted id, sends a chat command and reloads the friend
 * groups into the groups field. onSuccess redraws the list from that field, or clears it, and
 * broadcasts an update; onError treats 405 and 406 as success. onStart shows the mask and progress
 * bar, and onFinish hides them.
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

class FriendDeleteTask extends HttpCallback {

	final MyFriendsActivity activity;

	/**
	 * Groups reloaded after the delete; null means parseResponse has not run or params was null.
	 */
	private List<FriendGroupBean> groups;

	public FriendDeleteTask(MyFriendsActivity activity,
                            String... pickFields) {
		super(pickFields);
		this.activity = activity;
	}

	@Override
	public Object parseResponse(String s) {
		// Without params nothing is deleted and groups stays null, so onSuccess clears the list.
		if (params != null) {
			FriendDao db = new FriendDao(PribeLorApplication.getInstance());
			db.delete(FriendBean.getTableNameToUser(
					PribeLorApplication.getInstance()), "id = ?", new String[]{params[0]});
			try {
				// If decryption fails, the friend row is already gone, but its circle rows stay
				// and the chat command is not sent.
				String fid = TripleDesCipher.decrypt(params[0]);
				db.delete(CircleHistoryBean.getTableNameToUser(),
						"fromId = ?", new String[] { fid });
				db.delete(CircleMessageBean.getTableNameToUser(),
						"fromId = ?", new String[] { fid });
				MessageSender.sendChatCmd(PribeLorApplication.getInstance(), fid);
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
	public void onNetworkUnavailable(Context cxt) {
	}

	@Override
	public void onTimeout(Context cxt) {
	}

	@Override
	public void onError(Context cxt, int code, String errorMessage) {
		// 405 and 406 are handled as a successful delete. If parseResponse did not run, it is run
		// here so the local rows are removed and groups is loaded before onSuccess.
		if (code == 405 || code == 406) {
			if (groups == null) {
				parseResponse(errorMessage);
			}
			onSuccess(null);
		} else if (code == 404) {
			activity.showShort("删除失败，请重启动客户端后重试！");
		} else {// 删除失败
			activity.showShort("删除失败");
		}
	}

	@Override
	public void onSuccess(Object r) {
		// An empty or missing group list clears the adapter, so the old rows do not remain on
		// screen.
		if (groups != null && groups.size() > 0) {
			activity.showFriendGroups(groups);
		} else {
			activity.friendAdapter.clear();
			activity.friendAdapter.notifyDataSetChanged();
		}
		activity.showShort(activity
				.getString(R.string.success_text));
		PribeLorApplication.getInstance().sendBroadcast(
				new Intent("NEW_MESSAGE_ACTION_TYPE_1"));
	}

	@Override
	public void onFinish() {
		// When the activity flag is false, the mask and progress bar are left as they are.
		if (!activity.THIS_ACTIVITY_STATE) {
			return;
		}
		activity.getView(R.id.maskBar).setVisibility(View.GONE);
		activity.getView(R.id.progressBar1).setVisibility(View.GONE);
	}

}
