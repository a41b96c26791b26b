package com.dratatec.basic.util;

import java.io.File;

/**
 * Downloads a url over HTTP into a file.
 */
public class Downloader {

	/**
	 * Downloads url into the file at path. Returns "0::" + path on success, or "1::" and the
	 * reason: the HTTP status code, an error message, or "url is null".
	 */
	public String download(String url, String path) {
		if (StringUtils.isEmpty(url)) {
			return "1::url is null";
		}
		File f = new File(path);
		try {
			String dir = f.getParent() == null ? "." : f.getParent();
			String saved = new FileHelper().downloadToDirectory(new FileHelper().openUrlStream(url), dir, f.getName());
			return "0::" + saved;
		} catch (Exception e) {
			e.printStackTrace();
			return "1::" + e.getMessage();
		}
	}

	/**
	 * Downloads url into dir/name; returns the file's path, or null when it failed.
	 */
	public String download(String url, String dir, String name) {
		String status = download(url, dir + "/" + name);
		return status.startsWith("0::") ? status.substring(3) : null;
	}
}
