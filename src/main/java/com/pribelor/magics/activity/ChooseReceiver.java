package com.pribelor.magics.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evvarex.facemagices.receiver.MagicsReceiver;

import java.util.HashMap;
import java.util.Map;

/**
 * HomeChooseActivity's receiver of the face-magic module: a picture it made goes on to the photo
 * editor, a video to the video player (save, share, send); the chooser then closes.
 */
class ChooseReceiver extends MagicsReceiver {
	final HomeChooseActivity activity;

	ChooseReceiver(HomeChooseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String path = intent.getStringExtra(EXTRA_PATH);
		if (TextUtils.isEmpty(path)) {
			return;
		}
		switch (intent.getIntExtra(EXTRA_EVENT, 0)) {
		case EVENT_PICTURE:
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("path", path);
			activity.openActivity(PhotoEditActivity.class, params);
			activity.closeChooser();
			break;
		case EVENT_VIDEO:
			VideoPlayerActivity.start(activity, path, false);
			activity.closeChooser();
			break;
		}
	}
}
