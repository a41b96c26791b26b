package com.dratatec.basic.utils;

import com.dratatec.basic.util.Downloader;

/**
 * Downloads urls into the image cache folder.
 */
public class FileDownloadTool {
	/** The folder downloads go to; the application sets it. */
	public static String CACHE_IMAGES_PATH;

	/** Downloads url as the file name in CACHE_IMAGES_PATH; returns its path, or null. */
	public String httpToFile(String url, String name) {
		return new Downloader().download(url, CACHE_IMAGES_PATH, name);
	}
}
