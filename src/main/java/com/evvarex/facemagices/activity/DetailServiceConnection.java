/*
 * Connects the detail screen to the download service. When the binder is a DownloadBinder, its
 * downloader is stored on the activity and the activity's listener is added to it. Other binders
 * and disconnection are ignored.
 */
package com.evvarex.facemagices.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evvarex.facemagices.download.DownloadBinder;

/** Takes the bound DownloadService's downloader and listens to its tasks. */
final class DetailServiceConnection implements ServiceConnection {
	private final DetailActivity activity;

	DetailServiceConnection(DetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		if (service instanceof DownloadBinder) {
			activity.downloader = ((DownloadBinder) service).getDownloader();
			activity.downloader.addListener(activity.downloadListener);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
