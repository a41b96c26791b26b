/*
 * Reacts to height reports from a size-watching view. For value 1, it closes dropUpLayout and
 * warns that posting is unsupported when the activity has no toId; otherwise it starts protocol
 * task 901.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.view.SizeListener;
import com.dratatec.basic.util.StringUtils;

class LiveMessagePostListener implements SizeListener {
	final LiveMessagePreviewActivity activity;

	LiveMessagePostListener(LiveMessagePreviewActivity livemessagepreviewactivity) {
		activity = livemessagepreviewactivity;
	}

	@Override
	public void onSizeChanged(int i, int j) {
	}

	@Override
	public void onHeightChanged(int i) {
		if (i == 1)
			if (StringUtils.isEmpty(activity.toId)) {
				activity.dropUpLayout.close();
				activity.showShort("该直播暂不支持发帖！");
			} else {
				activity.startProtocolTask(901);
			}
	}
}
