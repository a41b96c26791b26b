package com.pribelor.magics.activity;

import com.pribelor.magics.entity.FriendBean;
import com.pribelor.magics.utils.CryptoException;
import com.pribelor.magics.utils.TripleDesCipher;
import com.dratatec.basic.runnable.BaseRunnable;

class ValidateFriendRunnable extends BaseRunnable {

	final MyFriendsFragment host;
	
	ValidateFriendRunnable(MyFriendsFragment host) {
		this.host = host;
	}
	
	@Override
	public void run() {
		// Null means the stored group and child position no longer matches the list. The node is
		// then hidden and the user is asked to refresh.
		FriendBean f = host.friendsAdapter.getFriend(host.groupPosition, host.childPosition);
		if (f == null) {
			host.setSelectedNodeShown(false);
			host.showShort("列表已经失效，请刷新列表后重试！");
			return;
		}
		host.setSelectedNodeShown(true);
		try {
			// Loader task 21 (blacklist) gets the decrypted id. A decryption failure shows the same
			// prompt, but the node stays shown.
			String fromId = TripleDesCipher.decrypt(f.getId());
			host.loadData(21, fromId);
		} catch (CryptoException e1) {
			e1.printStackTrace();
			host.showShort("列表已经失效，请刷新列表后重试！");
		}
	}
	
}
