package com.pribelor.magics.activity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

/**
 * A finished or failed share shows a short message; a cancelled share shows nothing.
 */
class CircleShareListener implements PlatformActionListener {
	final CircleMessagePreviewActivity activity;
	
	CircleShareListener(CircleMessagePreviewActivity previewActivity) {
		this.activity = previewActivity;
	}
	@Override
	public void onCancel(Platform platform, int action) {
	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		activity.postShowShort("分享成功");
	}

	@Override
	public void onError(Platform platform, int action, Throwable error) {
		activity.postShowShort("分享失败");
	}
}
