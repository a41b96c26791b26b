/*
 * Reports the outcome of sending a platform invite as a short message. Error and cancel messages
 * appear only while THIS_ACTIVITY_STATE is set, whereas the completion message is posted without
 * that check.
 */
package com.pribelor.magics.activity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

class InviteSinaFriendsListener implements PlatformActionListener {

	final InviteSinaFriendsActivity activity;
	
	InviteSinaFriendsListener(InviteSinaFriendsActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onError(Platform platform, int action,
			Throwable error) {
		if(activity.THIS_ACTIVITY_STATE){
			activity.postShowShort("邀请消息发送失败！");
		}
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> result) {
		activity.postShowShort("邀请已发送");
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if(activity.THIS_ACTIVITY_STATE){
			activity.postShowShort("邀请取消");
		}
	}

}
