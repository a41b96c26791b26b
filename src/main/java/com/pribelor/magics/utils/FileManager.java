/*
 * Small java.io helpers for creating directories, reading or writing a whole file as text in a
 * named charset, and deleting files or directory trees. Failures are printed and reported as null
 * or false, not thrown. An unknown charset is an IOException, so it is caught the same way.
 */
package com.pribelor.magics.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Text cache files on the storage card.
 */
public class FileManager {

	public static boolean createDirectory(String path) {
		File dir = new File(path);
		// True if the directory exists or mkdirs created it along with its parents. False if a
		// plain file already sits at the path.
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * True when the file is gone afterwards (also when it never existed).
	 */
	public static boolean delFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		// The result comes from checking existence again, not from delete's own return value.
		return !file.exists();
	}

	public static boolean existFile(String path) {
		return new File(path).exists();
	}

	/**
	 * The file's text, or null when it cannot be read.
	 */
	public static String read(String path, String charset) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString(charset);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			StreamUtils.close(in);
		}
	}

	public static boolean write(String content, String path, String charset) {
		OutputStream out = null;
		try {
			// Opening the stream replaces any earlier content of the file.
			out = new FileOutputStream(path);
			out.write(content.getBytes(charset));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Deletes the directory with everything in it.
	 */
	public static void delDirectory(File dir) {
		if (dir == null || !dir.exists()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					// Subdirectories are emptied first, because delete removes a directory only
					// when it is empty.
					delDirectory(file);
				} else {
					file.delete();
				}
			}
		}
		dir.delete();
	}
}
