/*
 * Keeps remote videos on disk. load(url) reports a file already in the cache directory at once;
 * otherwise a new thread downloads it. Either way the result reaches the listener on the main
 * thread. getCacheFile derives the name from the url alone, so a repeated url finds the earlier
 * download. Only the listener that is current when a result is delivered is told.
 */
package com.pribelor.magics.cache;

import android.os.Handler;
import android.os.Looper;

import com.pribelor.magics.app.PribeLorApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads remote videos into the app's cache directory; a video already there is not fetched
 * again. One listener at a time gets the results.
 */
public class VideoCacheManager {
	private static VideoCacheManager instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private VideoCacheListener listener;

	public static synchronized VideoCacheManager getInstance() {
		if (instance == null) {
			instance = new VideoCacheManager();
		}
		return instance;
	}

	public void setListener(VideoCacheListener listener) {
		this.listener = listener;
	}

	/**
	 * The cache file of url: its hash keeps different videos apart, the last path part keeps the
	 * file type.
	 */
	public File getCacheFile(String url) {
		File dir = new File(PribeLorApplication.getInstance().getCacheDir(), "video");
		// Characters other than letters, digits, dot, underscore and hyphen become underscores, so
		// query marks such as '?' or '&' after the last slash can't break the file name.
		String last = url.substring(url.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
		return new File(dir, Integer.toHexString(url.hashCode()) + "_" + last);
	}

	public void load(final String url) {
		final File file = getCacheFile(url);
		if (file.isFile()) {
			notifyResult(url, file);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				notifyResult(url, download(url, file) ? file : null);
			}
		}, "video-cache").start();
	}

	private boolean download(String url, File file) {
		file.getParentFile().mkdirs();
		// Bytes go to a .part file and are renamed only after a full copy, so a half download is
		// never taken for a cached video.
		File temp = new File(file.getPath() + ".part");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Any final status other than 200 counts as a failure.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return temp.renameTo(file);
		} catch (Exception e) {
			e.printStackTrace();
			temp.delete();
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void notifyResult(final String url, final File file) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The listener is read when the result is delivered, not when load was called;
				// with none set, the result is dropped.
				VideoCacheListener current = listener;
				if (current == null) {
					return;
				}
				if (file != null) {
					current.onCached(url, file.getPath());
				} else {
					current.onCacheFailed(url);
				}
			}
		});
	}
}
