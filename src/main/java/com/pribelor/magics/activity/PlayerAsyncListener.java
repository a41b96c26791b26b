package com.pribelor.magics.activity;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.pribelor.magics.app.Constant;
import com.pribelor.magics.utils.FileNameUtil;
import com.dratatec.basic.AsyncCallback;

import java.io.File;

/**
 * VideoPlayerActivity's background work. Task 2 makes the video's thumbnail (its first frame)
 * and answers with the thumbnail's path, or null when no frame can be read.
 */
class PlayerAsyncListener implements AsyncCallback {
	final VideoPlayerActivity activity;

	PlayerAsyncListener(VideoPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public Object async(int what, Object arg) {
		if (what != 2) {
			return null;
		}
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(activity.videoPath);
			Bitmap frame = retriever.getFrameAtTime();
			if (frame == null) {
				return null;
			}
			File file = new File(Constant.IMAGE_CACHE_PATH, "video_thumb_" + System.currentTimeMillis() + ".webp");
			FileNameUtil.saveBitmapToFile(frame, file);
			return file.isFile() ? file.getPath() : null;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
