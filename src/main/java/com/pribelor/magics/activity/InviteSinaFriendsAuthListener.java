/*
 * Turns the platform authorization outcome into securityHandler messages. Completion sends empty
 * message 1, while cancel and error both send message 2 carrying the text to display, so those two
 * differ only in their wording.
 */
package com.pribelor.magics.activity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

class InviteSinaFriendsAuthListener implements PlatformActionListener {
	
	final InviteSinaFriendsActivity activity;
	
	InviteSinaFriendsAuthListener(InviteSinaFriendsActivity activity){
		this.activity = activity;
	}

	@Override
	public void onCancel(Platform platform, int action) {
		activity.securityHandler.sendMessage(activity.securityHandler.obtainMessage(2, "授权取消"));
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
		activity.securityHandler.sendEmptyMessage(1);
	}

	@Override
	public void onError(Platform platform, int action, Throwable error) {
		activity.securityHandler.sendMessage(activity.securityHandler.obtainMessage(2, "授权失败"));
	}

}
