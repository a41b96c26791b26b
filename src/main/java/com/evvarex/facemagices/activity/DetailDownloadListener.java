/*
 * Follows download task states for the detail screen. It looks up the task's item in the
 * activity's items by id, updates the item's ratio or file path, and then re-sends the list to the
 * adapter. State 1 completes, 2 fails, 3 reports progress, and any other state only refreshes the
 * list.
 */
package com.evvarex.facemagices.activity;

import com.evvarex.facemagices.download.DownloadStateListener;
import com.evvarex.facemagices.download.DownloadTask;
import com.evvarex.facemagices.manager.MagicManager;
import com.evvarex.facemagices.model.MagicItem;
import com.evvarex.facemagices.utils.ToastUtils;

/**
 * Shows a download's progress on its item; a completed download is recorded as downloaded and
 * opens the camera with the item, a failed one is told.
 */
final class DetailDownloadListener implements DownloadStateListener {
	private final DetailActivity activity;

	DetailDownloadListener(DetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStateChanged(DownloadTask task, int state) {
		// With no items loaded there is nothing to index, so the event is dropped.
		if (activity.items.isEmpty()) {
			return;
		}
		MagicItem item = activity.items.get(DetailActivity.findItemIndex(activity, task.getId()));
		switch (state) {
		case 1:
			item.ratio = 1;
			item.filePath = task.getFilePath();
			MagicManager.getInstance().addDownloadedItem(item);
			activity.magicAdapter.setData(activity.items);
			FaceMagicCameraActivity.start2(activity, item);
			activity.finish();
			break;
		case 2:
			item.ratio = 0;
			activity.magicAdapter.setData(activity.items);
			ToastUtils.show(activity, "下载失败,请稍后再试");
			break;
		case 3:
			if (task.getTotalSize() > 0) {
				// Float division: 512 of 2048 bytes gives 0.25, shown as 25%. A total of zero or
				// less keeps the previous ratio.
				item.ratio = (float) task.getCompletedSize() / task.getTotalSize();
			}
			activity.magicAdapter.setData(activity.items);
			break;
		default:
			activity.magicAdapter.setData(activity.items);
			break;
		}
	}
}
