package com.pribelor.magics.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.ar.ArBean;
import com.pribelor.magics.entity.ArItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

/**
 * Helpers of the older post wall and AR screens: cache paths, thumbnail links, downloads.
 */
public class Utils {
	public static final String GEN = Environment.getExternalStorageDirectory().toString();
	public static final String IMAGE_CACHE_DIR = GEN + "/pribelor/images";
	public static final String AR_CACHE_DIR = ApplicationStatic.AR_CACHE_DIR;

	/**
	 * The last answers of the older service's lists, kept while the app runs; the message lists'
	 * ones start empty ("": nothing kept yet).
	 */
	public static String mPosts;
	public static String mMyFriend;
	public static String mActivityContent;
	public static String mMyMessage;
	public static String mPrivateLetter = "";
	public static String mComment = "";
	public static String mGame = "";
	public static String mFavour = "";

	/**
	 * Progress of an AR download; the calls arrive on the main thread.
	 */
	public interface DownloadArBack {
		/**
		 * @param sum number of files to download
		 */
		void start(int sum);

		/**
		 * @param progress number of files downloaded so far
		 */
		void downloadIng(int progress);

		/**
		 * @param arPath the AR's directory; not called when the download failed
		 */
		void downloaded(String arPath);
	}

	public static String md5(String text) {
		return FunctionManager.md5(text);
	}

	public static int dp2px(Context context, int dp) {
		return FunctionManager.dip2px(context, dp);
	}

	public static boolean isValidUrl(String url) {
		return url != null && (url.startsWith("http://") || url.startsWith("https://"));
	}

	public static String urlEncode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/**
	 * An image of the image service scaled to fit width x height, as JPEG.
	 */
	private static String thumbUrl(String url, int width, int height) {
		if (url == null) {
			return null;
		}
		return url + "?sc=1," + width + "," + height + "&q=80&fmt=jpg";
	}

	public static String postSmallThumbUrl(String url, int size) {
		return thumbUrl(url, size, size);
	}

	public static String postMainSmallThumbUrl(String url, int size) {
		return thumbUrl(url, size, size);
	}

	public static String postMainSmallThumbUrl(String url) {
		return postMainSmallThumbUrl(url, 200);
	}

	public static String postThumbUrl(String url) {
		return thumbUrl(url, 640, 640);
	}

	public static String activityThumbUrl(String url) {
		return thumbUrl(url, 480, 480);
	}

	public static String arThumbUrl(String url) {
		return thumbUrl(url, 240, 240);
	}

	public static String arSmallThumbUrl(String url) {
		return thumbUrl(url, 120, 120);
	}

	/**
	 * Where the thumbnail (arThumbUrl) of an AR image is kept: the file that the AR lists' loader
	 * (a CachedBitmapLoader on AR_CACHE_DIR) keeps for that thumbnail's link.
	 */
	public static String arCachePath(String url) {
		return AR_CACHE_DIR + "/" + md5(arThumbUrl(url));
	}

	private static int sampleSize(int width, int height, int maxPixels) {
		int sample = 1;
		if (maxPixels > 0) {
			while ((long) (width / sample) * (height / sample) > maxPixels) {
				sample *= 2;
			}
		}
		return sample;
	}

	/**
	 * Decodes an AR image file, scaled down by powers of two to at most maxPixels pixels (0 = full
	 * size); null when it cannot be decoded.
	 */
	public static Bitmap loadArImage(String path, int maxPixels) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxPixels);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Decodes a picture file, scaled down to at most maxPixels pixels (0 or less = full size).
	 */
	public static Bitmap loadImage(String path, int maxPixels) {
		return loadArImage(path, maxPixels);
	}

	public static boolean arCacheExists(String url) {
		return new File(arCachePath(url)).exists();
	}

	/**
	 * Deletes what the directory holds, and with deleteSelf the directory too.
	 */
	public static void deleteDir(File dir, boolean deleteSelf) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteDir(file, true);
				} else {
					file.delete();
				}
			}
		}
		if (deleteSelf) {
			dir.delete();
		}
	}

	public static Bitmap loadArImage(byte[] data, int maxPixels) {
		if (data == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxPixels);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	public static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * The bytes behind the link, or null when the download fails.
	 */
	public static byte[] downloadFromUrl(String url) {
		InputStream in = null;
		try {
			in = new URL(url).openStream();
			return readStream(in);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			StreamUtils.close(in);
		}
	}

	private static boolean downloadToFile(String url, File file) {
		byte[] data = downloadFromUrl(url);
		if (data == null) {
			return false;
		}
		OutputStream out = null;
		try {
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			out.write(data);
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
	 * Downloads the thumbnail of an AR image to arCachePath(url) unless it is there already.
	 */
	public static boolean downloadAr(String url) {
		if (!isValidUrl(url)) {
			return false;
		}
		File file = new File(arCachePath(url));
		return file.isFile() || downloadToFile(arThumbUrl(url), file);
	}

	/**
	 * Downloads an AR in the background into AR_CACHE_DIR/name: one "id.ar" image per element and
	 * the elements' list as "nameMessage.json".
	 */
	public static void downloadAr(final ArItem item, final DownloadArBack back) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String arPath = null;
				try {
					final List<ArBean> beans = RestService.getArItemById(PribeLorApplication.getInstance(), item.getId());
					if (beans == null) {
						return;
					}
					final int sum = beans == null ? 0 : beans.size();
					handler.post(new Runnable() {
						@Override
						public void run() {
							back.start(sum);
						}
					});
					File dir = new File(AR_CACHE_DIR, item.getName());
					dir.mkdirs();
					for (int i = 0; i < sum; i++) {
						ArBean bean = beans.get(i);
						if (!downloadToFile(bean.getImage(), new File(dir, bean.getId() + ".ar"))) {
							return;
						}
						final int progress = i + 1;
						handler.post(new Runnable() {
							@Override
							public void run() {
								back.downloadIng(progress);
							}
						});
					}
					saveContent(new File(dir, item.getName() + "Message.json").getPath(), new Gson().toJson(beans));
					arPath = dir.getAbsolutePath();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (arPath == null) {
					return;
				}
				final String result = arPath;
				handler.post(new Runnable() {
					@Override
					public void run() {
						back.downloaded(result);
					}
				});
			}
		}).start();
	}

	/**
	 * The JSON object in the file, or null when it is missing or not JSON.
	 */
	public static JSONObject readJsonFromFile(String path) {
		String content = FileManager.read(path, "utf-8");
		if (content == null) {
			return null;
		}
		try {
			return new JSONObject(content);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static boolean saveContent(String path, String content) {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		return FileManager.write(content, path, "utf-8");
	}

	public static String stackTrace(Throwable t) {
		StringWriter writer = new StringWriter();
		t.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/**
	 * Shows the message, with the gold the action earned when the answer carries a reward.
	 */
	public static void rewardToast(Context context, String message, JSONObject reward) {
		String text = message;
		if (reward != null && reward.optInt("gold") > 0) {
			text = message + " 金币+" + reward.optInt("gold");
		}
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Saves the picture as a JPEG in the camera album and tells the media scanner; the file, or
	 * null when it could not be written.
	 */
	public static File saveToAlbum(Context context, Bitmap bitmap) {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		dir.mkdirs();
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		return file;
	}
}
