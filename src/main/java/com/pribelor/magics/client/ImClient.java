package com.pribelor.magics.client;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.pribelor.magics.app.Constant;
import com.pribelor.magics.utils.FileNameUtil;
import com.pribelor.magics.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Shows animated pictures (GIF) in image views; a remote picture is downloaded into the picture
 * cache first. release() stops every animation it started.
 */
public class ImClient {
	private static ImClient instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<GifDrawable> movies = new ArrayList<GifDrawable>();

	public static synchronized ImClient getInstance() {
		if (instance == null) {
			instance = new ImClient();
		}
		return instance;
	}

	/**
	 * Plays the GIF file (a path or a "file://" link) in the view.
	 */
	public void displayMovie(String uri, ImageView view) {
		String path = uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
		try {
			GifDrawable movie = new GifDrawable(path);
			synchronized (movies) {
				movies.add(movie);
			}
			view.setImageDrawable(movie);
			movie.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Plays the GIF behind the link in the view, downloading it when it is not cached.
	 */
	public void display(final String url, final ImageView view) {
		if (!Utils.isValidUrl(url)) {
			displayMovie(url, view);
			return;
		}
		final File file = new File(Constant.IMAGE_CACHE_PATH, FileNameUtil.getFileName(url));
		if (file.isFile()) {
			displayMovie(file.getPath(), view);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] data = Utils.downloadFromUrl(url);
				if (data == null) {
					return;
				}
				FileOutputStream out = null;
				try {
					file.getParentFile().mkdirs();
					out = new FileOutputStream(file);
					out.write(data);
				} catch (IOException e) {
					e.printStackTrace();
					file.delete();
					return;
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						displayMovie(file.getPath(), view);
					}
				});
			}
		}).start();
	}

	public void release() {
		synchronized (movies) {
			for (GifDrawable movie : movies) {
				movie.stop();
			}
			movies.clear();
		}
	}
}
