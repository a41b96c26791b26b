/*
 * Reports a share's result. Error and completion each post a short message through the activity
 * without consulting THIS_ACTIVITY_STATE, and cancellation is silent.
 */
package com.pribelor.magics.activity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

class LiveMessageShareListener implements PlatformActionListener {

	final LiveMessagePreviewActivity activity;
	
	LiveMessageShareListener(LiveMessagePreviewActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onError(Platform platform, int action, Throwable error) {
		activity.postShowShort("分享失败");
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
		activity.postShowShort("分享成功");
	}

	@Override
	public void onCancel(Platform platform, int action) {}

}
