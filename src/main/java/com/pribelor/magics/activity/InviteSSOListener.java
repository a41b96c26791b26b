/*
 * Platform listener for an invite. Error and completion each post a short message, but only while
 * the activity's THIS_ACTIVITY_STATE flag is set, and cancellation shows nothing. The platform,
 * action and result arguments are not read.
 */
package com.pribelor.magics.activity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

class InviteSSOListener implements PlatformActionListener {

	final InviteSSOActivity activity;
	
	InviteSSOListener(InviteSSOActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onError(Platform platform, int action,
			Throwable error) {
		if(activity.THIS_ACTIVITY_STATE){
			activity.postShowShort("邀请失败！");
		}
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> result) {
		if(activity.THIS_ACTIVITY_STATE){
			activity.postShowShort("成功！");
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		
	}

}
