package com.evvarex.facemagices.download;

import android.content.Context;

import com.evvarex.facemagices.model.MagicItem;
import com.pribelor.magics.app.ServiceCodes;

/**
 * A download of a sticker zip: the name given (or a full URL) is fetched from the face-magic file
 * host and saved under the save name.
 */
public class DownloadTask {
	/** Where the face-magic zips are served. */
	static final String ZIP_URL = ServiceCodes.server("http://content.example/img/res/facemagic/");

	private final String url;
	private int id;
	private MagicItem item;
	private String fileName;
	private String saveName;
	volatile long totalSize;
	volatile long completedSize;
	volatile boolean pending;
	volatile boolean running;

	public DownloadTask(Context context, String zipFileName) {
		url = zipFileName != null && zipFileName.startsWith("http") ? zipFileName : ZIP_URL + zipFileName;
	}

	public String getUrl() {
		return url;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public MagicItem getItem() {
		return item;
	}

	public void setItem(MagicItem item) {
		this.item = item;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setSaveName(String saveName) {
		this.saveName = saveName;
	}

	/** The file the download is saved to. */
	public String getFilePath() {
		return saveName;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public long getCompletedSize() {
		return completedSize;
	}

	public boolean isPending() {
		return pending;
	}

	public boolean isRunning() {
		return running;
	}

	/** Starts the download again unless it is running. */
	public void resume() {
		TaskManager.instance().start(this);
	}
}
