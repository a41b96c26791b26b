package com.evvarex.facemagices.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The DownloadService's receiver of time and network changes: hands them to its scheduler. */
final class TimeTickReceiver extends BroadcastReceiver {
	private final DownloadService service;

	TimeTickReceiver(DownloadService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		service.scheduler.onTick();
	}
}
