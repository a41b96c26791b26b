package com.pribelor.magics.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import com.pribelor.magics.app.Constant;
import com.dratatec.basic.cache.ImageFileIndex;
import com.dratatec.basic.util.FileHelper;
import com.dratatec.basic.util.StringUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileNameUtil {

	/**
	 * Read once when the class loads, and the other directories are built from it.
	 */
	public final static String externalStorageDir = Environment
			.getExternalStorageDirectory().toString();

	public final static String userMessageDir = externalStorageDir
			+ "/pribelor/userMessage";

	public final static String temporaryCacheDir = externalStorageDir
			+ "/pribelor/temporary_cache";

	public final static String ROOT_PATH = externalStorageDir + "/pribelor";

	/**
	 * The day-of-month fields are compared, and a message three or more days old uses the full date.
	 * For example, the 15th against the 14th gives 1 and returns "昨天 " plus HH:mm. Any interval
	 * other than 0, 1 or 2 falls back to the full date and time.
	 */
	public static String formatRelativeDate(long millis) {

		SimpleDateFormat dateFormat = new SimpleDateFormat("dd",
				Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());
		Date msgDate = new Date(millis);

		int interval = Integer.parseInt(dateFormat.format(curDate))
				- Integer.parseInt(dateFormat.format(msgDate));
		if (curDate.getTime() - millis >= 3L * 24 * 60 * 60 * 1000) {
			interval = -1;
		}

		switch (interval) {
		case 0:
			return "今天 " + formatHourMinute(millis);
		case 1:
			return "昨天 " + formatHourMinute(millis);
		case 2:
			return "前天 " + formatHourMinute(millis);
		default:
			return formatDateTime(millis);
		}
	}
	
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
		'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	public static String formatHourMinute(long millis) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm",
				Locale.getDefault());
		return dateFormat.format(new Date(millis));
	}

	public static String formatDateTime(long millis) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.getDefault());
		return dateFormat.format(new Date(millis));
	}

	public static String saveBitmap(Bitmap bitmap) {
		return saveBitmapToPath(bitmap, null);
	}

	/**
	 * An empty path saves to DCIM/Camera as <millis>.webp at quality 85. Returns null when the
	 * file cannot be opened.
	 */
	public static String saveBitmapToPath(Bitmap bitmap, String photoPath) {

		if (StringUtils.isEmpty(photoPath)) {
			FileHelper.createDirectory(externalStorageDir + "/DCIM/Camera");
			photoPath = externalStorageDir + "/DCIM/Camera/"
					+ (new Date()).getTime() + ".webp";
		}

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(photoPath));
			bitmap.compress(Bitmap.CompressFormat.WEBP, 85, fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} finally {
			StreamUtils.close(fos);
		}
		return photoPath;
	}
	
	/**
	 * Creates missing parent directories. Every failure is printed and swallowed, so callers get
	 * no result.
	 */
	public static void saveBitmapToFile(Bitmap bitmap, File file) {
		try {
			if (!file.getParentFile().exists())
				file.getParentFile().mkdirs();
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file));
			bitmap.compress(Bitmap.CompressFormat.WEBP, 85, bos);
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The file is named by md5Hex(key), which is what ShareUtils looks up. It is registered in
	 * TaskRegistry only when a path comes back.
	 */
	public static void downloadAndCacheImage(String key, final String url) {
		FileHelper fh = new FileHelper();
		String fn = FileNameUtil.md5Hex(key);
		try {
			String localPath = fh.downloadToDirectory(fh.openUrlStream(url),
					Constant.IMAGE_CACHE_PATH, fn);

			if (localPath != null) {
				ImageFileIndex.TaskRegistry.put(fn, localPath);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * BigInteger drops leading zeros, so the result can be shorter than 32 digits and does not
	 * always match md5Hex. On failure the input is returned unchanged.
	 */
	public static String computeMd5(String content) {
		String md5sum = content;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(content.getBytes());
			BigInteger bi = new BigInteger(1, md.digest());
			md5sum = bi.toString(16);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return md5sum;
	}

	/**
	 * Null or empty input returns null. Otherwise the result is 32 lowercase hex digits, or the
	 * input itself if hashing fails.
	 */
	public static String md5Hex(String content) {
		if (StringUtils.isEmpty(content))
			return null;

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(content.getBytes());

			byte[] bytes = md.digest();
			StringBuffer sb = new StringBuffer();

			for (byte b : bytes) {
				// The mask is needed because bytes are signed: 0xA5 is -91, -91 >> 4 is -6, and -6
				// & 0x0F is 10, which gives 'a'.
				sb.append(HEX_DIGITS[(b >> 4) & 0x0F]);
				sb.append(HEX_DIGITS[b & 0x0F]);
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return content;
		}
	}

	/**
	 * The name under which the picture of a link (or of a bare picture name) is cached: the MD5
	 * (md5Hex) of the last segment of its path, so a picture name and its full link give the same
	 * name. Null for null or empty.
	 */
	public static String getFileName(String url) {
		if (url == null) {
			return null;
		}
		String path = url;
		int end = path.length();
		if (path.indexOf('?') >= 0) {
			end = Math.min(end, path.indexOf('?'));
		}
		if (path.indexOf('#') >= 0) {
			end = Math.min(end, path.indexOf('#'));
		}
		path = path.substring(0, end);
		String name = path.substring(path.lastIndexOf('/') + 1);
		return md5Hex(name.length() > 0 ? name : url);
	}

	public static String toFileName(String url) {
		return getFileName(url);
	}

	public static String getCacheFileName(String url) {
		return getFileName(url);
	}

	public static String toFileKey(String url) {
		return getFileName(url);
	}

	public static String fromUrl(String url) {
		return getFileName(url);
	}

	public static String getBaseName(String url) {
		return getFileName(url);
	}

	/**
	 * The chat server password of a user, made from the user's id.
	 */
	public static String encode(String id) {
		return md5Hex(id);
	}

	public static String formatTime(long millis) {
		return formatRelativeDate(millis);
	}

	public static String formatChatTime(long millis) {
		return formatRelativeDate(millis);
	}

	public static String saveWebp(Bitmap bitmap, String path) {
		return saveBitmapToPath(bitmap, path);
	}

	public static String saveSyntheticBitmap(Bitmap bitmap) {
		return saveBitmap(bitmap);
	}

	/**
	 * Puts a copy of the local file into the picture cache under the link's name, so that the
	 * picture behind the link is not downloaded again.
	 */
	public static void cacheFileForUrl(String url, String localPath) {
		String name = getFileName(url);
		if (name == null || localPath == null || !new File(localPath).isFile()) {
			return;
		}
		File target = new File(Constant.IMAGE_CACHE_PATH, name);
		if (target.getAbsolutePath().equals(new File(localPath).getAbsolutePath())) {
			return;
		}
		target.getParentFile().mkdirs();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(localPath);
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A part-copied file is not left in the cache to be served as the picture.
			if (out != null) {
				StreamUtils.close(out);
				target.delete();
			}
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The picture behind the link is the local file at localPath: it goes into the picture cache.
	 */
	public static void downloadImage(String url, String localPath) {
		cacheFileForUrl(url, localPath);
	}
}
