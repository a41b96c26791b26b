/*
 * Removes a blacklisted user as background work for request code 2. The object is an adapter
 * position; the matching item's id is deleted from the EMContactManager blacklist.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.entity.MyBlackListBean;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.util.StringUtils;

class BlackListRemoveTask implements AsyncCallback {
	final MyBlackListActivity activity;

	BlackListRemoveTask(MyBlackListActivity myblacklistactivity) {
		activity = myblacklistactivity;
	}

	@Override
	public Object async(int i, Object obj) {
		String result = null;
		if (i == 2) {
			int removePos = StringUtils.parseInt(String.valueOf(obj), -1);
			MyBlackListBean removeItem = (MyBlackListBean) activity.adapter.getItem(removePos);
			if (removeItem != null) {
				try {
					EMContactManager.getInstance().deleteUserFromBlackList(removeItem.getId());
					// On success the same position string is returned, so the caller knows which
					// row to drop.
					result = String.valueOf(obj);
				} catch (EaseMobException e) {
					e.printStackTrace();
					// Both a failed delete and a missing item return "-1".
					result = "-1";
				}
			} else {
				result = "-1";
			}
		}
		// Any code other than 2 returns null.
		return result;
	}
}
