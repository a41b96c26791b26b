package com.pribelor.magics.activity;

import com.pribelor.magics.callback.AccountSession;
import com.pribelor.magics.callback.LoginHelper;
import com.easemob.chat.EMContactManager;
import com.dratatec.basic.AsyncCallback;

/**
 * Runs friend background jobs. Task 10 loads groups filtered by the param text, and task 21 adds
 * the param user to the chat blacklist; other ids return null.
 */
class MyFriendsBlacklistTask implements AsyncCallback {

	final MyFriendsActivity activity;

	MyFriendsBlacklistTask(MyFriendsActivity activity) {
		this.activity = activity;
	}

	@Override
	public Object async(int taskId, Object param) {
		Object obj = null;
		switch (taskId) {
		case 10:
			obj = activity.loadFriendGroups(String.valueOf(param));
			break;
		case 21:
			if (activity.THIS_ACTIVITY_STATE) {
				// This id returns lowercase "ok" without calling the blacklist; the other results
				// are "OK", "err" or null.
				if ("320667".equals(String
						.valueOf(param))) {
					obj ="ok";
					return obj;
				}
				// When the account session is not ready, the user is restored and null is
				// returned, so nothing is blacklisted.
				if (!AccountSession.getInstance().isReady()) {
					activity.postShowShort("正在加载功能模块，请稍等...");
					LoginHelper.restoreUser(activity);
					return obj;
				}
				try {
					EMContactManager.getInstance().addUserToBlackList(
							String.valueOf(param), true);
					obj = "OK";
				} catch (Exception e) {
					e.printStackTrace();
					obj = "err";
				}
			} else {
				obj ="err";
			}
			break;
		default:
			break;
		}

		return obj;
	}
}
