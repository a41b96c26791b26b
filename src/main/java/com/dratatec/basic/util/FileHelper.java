package com.dratatec.basic.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * File and stream helpers.
 */
public class FileHelper {
	static final int CONNECT_TIMEOUT = 15000;
	static final int READ_TIMEOUT = 30000;

	/** Deletes a file, or a folder with everything in it. */
	public static boolean delete(String path) {
		if (path == null) {
			return false;
		}
		File f = new File(path);
		if (f.isDirectory()) {
			deleteFolder(f);
			return !f.exists();
		}
		return f.delete();
	}

	public static boolean deleteFile(String path) {
		return path != null && new File(path).delete();
	}

	/** Deletes the files inside a folder and keeps the folder. */
	public static void deleteFiles(String dir) {
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteFolder(f);
				} else {
					f.delete();
				}
			}
		}
	}

	/** Deletes a folder and everything in it. */
	public static void deleteFolder(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteFolder(f);
				} else {
					f.delete();
				}
			}
		}
		dir.delete();
	}

	/** Size in bytes of all files under the folder. */
	public static long folderSize(File dir) {
		if (dir == null || !dir.exists()) {
			return 0;
		}
		if (dir.isFile()) {
			return dir.length();
		}
		long size = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				size += folderSize(f);
			}
		}
		return size;
	}

	public static long getFolderSize(File dir) {
		return folderSize(dir);
	}

	/** Makes the folder with its parents; true when it exists afterwards. */
	public static boolean createDirectory(String path) {
		File dir = new File(path);
		return dir.exists() || dir.mkdirs();
	}

	public static boolean createDir(String path) {
		return createDirectory(path);
	}

	public static boolean mkdirs(String path) {
		return createDirectory(path);
	}

	public InputStream openInputStream(String path) throws IOException {
		return new BufferedInputStream(new FileInputStream(path));
	}

	public InputStream read(String path) throws IOException {
		return openInputStream(path);
	}

	/**
	 * Opens the body of an HTTP GET of the url. Throws when the reply is not 200.
	 */
	public InputStream openUrlStream(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setInstanceFollowRedirects(true);
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException(String.valueOf(code));
		}
		return conn.getInputStream();
	}

	/** Reads the stream to its end as UTF-8 text and closes it. */
	public String readString(InputStream is) throws IOException {
		if (is == null) {
			return null;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		copy(is, bos);
		return bos.toString("UTF-8");
	}

	/**
	 * Writes the stream into dir/name (through a temporary file, so a broken transfer leaves no
	 * partial file) and returns the path.
	 */
	public String downloadToDirectory(InputStream is, String dir, String name) throws IOException {
		createDirectory(dir);
		File target = new File(dir, name);
		File tmp = new File(dir, name + ".tmp");
		FileOutputStream os;
		try {
			os = new FileOutputStream(tmp);
		} catch (IOException e) {
			is.close();
			throw e;
		}
		try {
			copy(is, os);
		} finally {
			os.close();
		}
		if (target.exists()) {
			target.delete();
		}
		if (!tmp.renameTo(target)) {
			tmp.delete();
			throw new IOException("rename failed: " + target);
		}
		return target.getPath();
	}

	static void copy(InputStream is, OutputStream os) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = is.read(buffer)) != -1) {
				os.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}
	}
}
