/*
 * Background task for GroupChatListActivity, keyed by flag. Flag 11 loads the stored messages for
 * groupId from groupChatDao. Flag 19 fetches the group from the server and returns its member
 * count as a string, for example "5" for five members. No members, a server exception or any other
 * flag yields null.
 */
package com.pribelor.magics.activity;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.dratatec.basic.AsyncCallback;

import java.util.List;

/**
 * 成员数加载任务
 * 
 */
class GroupChatMemberCountTask implements AsyncCallback {
	final GroupChatListActivity activity;

	GroupChatMemberCountTask(GroupChatListActivity activity) {
		this.activity = activity;
	}

	@Override
	public Object async(int flag, Object obj) {
		if (flag == 11) {
			return activity.groupChatDao.getGroupChatMessages(activity.groupId);
		} else if (flag == 19) {
			EMGroup group = null;
			try {
				group = EMGroupManager.getInstance().getGroupFromServer(
						activity.groupId);
				List<String> members = group.getMembers();
				if (members == null || members.size() == 0)
					return null;
				return "" + members.size();
			} catch (EaseMobException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
