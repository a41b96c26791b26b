package com.pribelor.magics.helper;

import android.content.Context;

import com.pribelor.magics.entity.FriendApplyBean;
import com.dratatec.basic.db.DbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Brings the friend requests the user has not seen yet (unread = 1 in the user's apply table)
 * to the screen's callback.
 */
public class FriendRequestHelper {

	public interface Callback {
		void onFriendRequests(List<FriendApplyBean> unreadRequests);
	}

	private final Context context;
	private Callback callback;

	public FriendRequestHelper(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the callback and hands it the unread requests at once.
	 */
	public void setCallback(Callback callback) {
		this.callback = callback;
		List<FriendApplyBean> requests = null;
		try {
			requests = DbHelper.queryTableWhere(context, FriendApplyBean.getTableNameToUser(context),
					FriendApplyBean.class, "unread = ?", new String[] { "1" }, "_id desc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (callback != null) {
			callback.onFriendRequests(requests == null ? new ArrayList<FriendApplyBean>() : requests);
		}
	}
}
