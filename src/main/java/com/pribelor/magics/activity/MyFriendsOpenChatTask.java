/*
 * Acts on the friend at the activity's selected group and child index. If that friend is found, it
 * hides the selected node and starts async task 21 with the decrypted friend id.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.entity.FriendBean;
import com.pribelor.magics.utils.CryptoException;
import com.pribelor.magics.utils.TripleDesCipher;
import com.dratatec.basic.task.ActionTask;

class MyFriendsOpenChatTask extends ActionTask {
	
	final MyFriendsActivity activity;
	
	MyFriendsOpenChatTask(MyFriendsActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void execute() {
		FriendBean friend = activity.friendAdapter.getFriend(
				activity.groupIndex, activity.childIndex);
		// A missing friend and a failed decrypt both show the same refresh-the-list message.
		if (friend == null) {
			activity.hideSelectedNode(false);
			activity.showShort("列表已经失效，请刷新列表后重试！");
		} else {
			activity.hideSelectedNode(true);
			try {
				String id = TripleDesCipher.decrypt(friend.getId());
				activity.startAsyncTask(21, id);
			} catch (CryptoException e) {
				e.printStackTrace();
				activity.showShort("列表已经失效，请刷新列表后重试！");
			}
		}
	}
}
