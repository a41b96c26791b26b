/*
 * Reads the pictures listed in the media store on a background thread and delivers them on the
 * main thread, both as one flat list and grouped by folder. It also copies files into the DCIM
 * camera folder for the gallery to pick up. One instance on the application context serves the
 * whole process, and the listener is whichever was set last.
 */
package com.pribelor.magics.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.pribelor.magics.listener.OnAlbumLoadListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's albums: reads the pictures of the media store and saves files into the camera
 * album.
 */
public class AlbumUtils {
	private static AlbumUtils instance;

	private final Context context;
	private OnAlbumLoadListener loadImageListener;

	private AlbumUtils(Context context) {
		// Keeps the application context, so the shared instance does not hold on to the Activity
		// that first asked for it.
		this.context = context.getApplicationContext();
	}

	public static synchronized AlbumUtils getInstance(Context context) {
		if (instance == null) {
			instance = new AlbumUtils(context);
		}
		return instance;
	}

	public void setLoadImageListener(OnAlbumLoadListener listener) {
		this.loadImageListener = listener;
	}

	/**
	 * Reads all pictures, newest first, in the background; the listener gets them on the main
	 * thread.
	 */
	public void loadAll() {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<String> paths = new ArrayList<String>();
				// Keeps insertion order, so folders come in the order of their newest picture and
				// each folder's list stays newest first.
				final Map<String, ArrayList<String>> folders = new LinkedHashMap<String, ArrayList<String>>();
				Cursor cursor = null;
				try {
					cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[] { MediaStore.Images.Media.DATA }, null, null,
							MediaStore.Images.Media.DATE_MODIFIED + " DESC");
					if (cursor != null) {
						int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
						while (cursor.moveToNext()) {
							String path = cursor.getString(column);
							// Media store rows can point at files that are gone; those rows and
							// null paths are skipped.
							if (path == null || !new File(path).exists()) {
								continue;
							}
							paths.add(path);
							String folder = new File(path).getParent();
							ArrayList<String> folderPaths = folders.get(folder);
							if (folderPaths == null) {
								folderPaths = new ArrayList<String>();
								folders.put(folder, folderPaths);
							}
							folderPaths.add(path);
						}
					}
				} catch (Exception e) {
					// After an error, the pictures read so far are still delivered.
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The listener is read only at delivery, so one set while loading still
						// gets the result; with none set, the result is dropped.
						if (loadImageListener != null) {
							loadImageListener.onAlbumLoaded(paths, folders);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Copies the file into the camera album and makes it known to the gallery; false when it could
	 * not be copied.
	 */
	public static boolean saveToAlbum(Context context, String path) {
		if (path == null || !new File(path).isFile()) {
			return false;
		}
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		dir.mkdirs();
		File target = new File(dir, new File(path).getName());
		try {
			// A file already in the camera folder is only rescanned, not copied again under a name
			// such as name_1.
			if (target.getCanonicalPath().equals(new File(path).getCanonicalPath())) {
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)));
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		// Never overwrites: photo.jpg becomes photo_1.jpg, then photo_2.jpg, until a free name is
		// found.
		target = uniqueFile(dir, target.getName());
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(path);
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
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
		// The scan broadcast makes the new file show in the gallery; a failure to close the
		// streams is only logged and still returns true.
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)));
		return true;
	}

	private static File uniqueFile(File dir, String name) {
		int dot = name.lastIndexOf('.');
		// A dot at index 0 does not start an extension, so .nomedia becomes .nomedia_1.
		String base = dot > 0 ? name.substring(0, dot) : name;
		String ext = dot > 0 ? name.substring(dot) : "";
		File file = new File(dir, name);
		for (int i = 1; file.exists(); i++) {
			file = new File(dir, base + "_" + i + ext);
		}
		return file;
	}
}
