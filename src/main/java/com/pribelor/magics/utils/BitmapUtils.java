package com.pribelor.magics.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The app's picture helpers: decoding, the logo mark and saving.
 */
public class BitmapUtils {
	private static final int THUMBNAIL_SIZE = 150;

	public static Bitmap decodeResource(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	public static Bitmap decodeFile(Context context, String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Decodes a picture file; a picture's link (http) is read from the image loader's disk cache,
	 * where the list that showed it keeps it. Null when there is no such picture.
	 */
	public static Bitmap loadBitmap(Context context, String path) {
		if (path != null && path.startsWith("http")) {
			File cached = ImageLoader.getInstance().getDiskCache().get(path);
			return cached != null && cached.isFile() ? BitmapFactory.decodeFile(cached.getPath()) : null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * A small copy of the picture (at most 150 px a side) for share previews; null when the file
	 * cannot be decoded.
	 */
	public static Bitmap createThumbnail(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		float scale = Math.min(1f, THUMBNAIL_SIZE * 1f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * A copy of the picture with the app's icon in its lower right corner.
	 */
	public static Bitmap drawLogo(Context context, Bitmap bitmap) {
		Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Drawable logo = context.getResources().getDrawable(context.getApplicationInfo().icon);
		if (logo != null) {
			int size = Math.max(1, Math.min(result.getWidth(), result.getHeight()) / 6);
			int margin = size / 4;
			logo.setBounds(new Rect(result.getWidth() - size - margin, result.getHeight() - size - margin,
					result.getWidth() - margin, result.getHeight() - margin));
			logo.draw(new Canvas(result));
		}
		return result;
	}

	public static Bitmap addLogo(Context context, Bitmap bitmap) {
		return drawLogo(context, bitmap);
	}

	private static Bitmap.CompressFormat formatOf(String path) {
		String lower = path.toLowerCase();
		if (lower.endsWith(".png")) {
			return Bitmap.CompressFormat.PNG;
		}
		if (lower.endsWith(".webp")) {
			return Bitmap.CompressFormat.WEBP;
		}
		return Bitmap.CompressFormat.JPEG;
	}

	private static boolean write(Bitmap bitmap, File file, int quality) {
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bitmap.compress(formatOf(file.getName()), quality, out);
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
	 * Saves the picture as dir/fileName (format by the name's extension) and, with scan, makes it
	 * known to the gallery; the file's path, or null when it could not be written.
	 */
	public static String saveBitmap(Context context, Bitmap bitmap, int quality, String dir, String fileName, boolean scan) {
		File file = new File(dir, fileName);
		if (!write(bitmap, file, quality)) {
			return null;
		}
		if (scan) {
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		}
		return file.getAbsolutePath();
	}

	/**
	 * Saves the picture at full quality (format by the path's extension).
	 */
	public static boolean save(Bitmap bitmap, String path) {
		return write(bitmap, new File(path), 100);
	}
}
