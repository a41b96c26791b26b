package com.evvarex.facemagices.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evvarex.facemagices.model.MagicItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Runs on the camera view's thread: makes the item's sticker (the first picture in its
 * downloaded zip) the camera's tracking proc; an item without a readable sticker clears it.
 */
final class ApplyMagicItemTask implements Runnable {
	private final FaceMagicCameraActivity activity;
	private final MagicItem item;

	ApplyMagicItemTask(FaceMagicCameraActivity activity, MagicItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void run() {
		activity.cameraView.setTrackingProc(item.filePath == null ? null : readSticker(item.filePath));
	}

	private static Bitmap readSticker(String zipPath) {
		try {
			ZipFile zip = new ZipFile(zipPath);
			try {
				for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
					ZipEntry entry = entries.nextElement();
					if (!entry.isDirectory() && entry.getName().toLowerCase().endsWith(".png")) {
						InputStream in = zip.getInputStream(entry);
						try {
							return BitmapFactory.decodeStream(in);
						} finally {
							in.close();
						}
					}
				}
			} finally {
				zip.close();
			}
		} catch (IOException e) {
			// not a readable sticker zip
		}
		return null;
	}
}
