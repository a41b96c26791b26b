package com.pribelor.magics.activity;

import com.pribelor.magics.entity.FriendApplyBean;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.db.DbHelper;

/**
 * Loads friend requests from the user's request table in a background task.
 */
class MyFriendApplyLoadTask implements AsyncCallback {

	final MyFriendApplyActivity activity;

	MyFriendApplyLoadTask(MyFriendApplyActivity activity) {
		this.activity = activity;
	}

	@Override
	public Object async(int taskId, Object param) {
		switch (taskId) {
		// Only task 10 is handled; rows come newest first by _id, and on error applyList keeps its
		// old value. The return value is always null.
		case 10:
			try {
				String tableName = FriendApplyBean
						.getTableNameToUser(activity);
				activity.applyList = DbHelper.query(activity, tableName,
						FriendApplyBean.class, "_id desc");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		return null;
	}

}
