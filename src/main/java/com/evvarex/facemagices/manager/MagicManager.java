package com.evvarex.facemagices.manager;

import android.os.Environment;

import com.evvarex.facemagices.model.MagicItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The downloaded magic items, kept as JSON (MagicItem.toJson, with their file path) in the
 * module's folder on the storage card, keyed by String.valueOf(id.hashCode()).
 */
public class MagicManager {
	private static final MagicManager INSTANCE = new MagicManager();

	private MagicManager() {
	}

	public static MagicManager getInstance() {
		return INSTANCE;
	}

	/** The module's folder on the storage card. */
	public static File getMagicDir() {
		return new File(Environment.getExternalStorageDirectory(), "facemagic");
	}

	/** The path to save a download under that name. */
	public static String createFileName(String name) {
		return new File(getMagicDir(), name + ".zip").getPath();
	}

	public synchronized Map<String, MagicItem> getDownloadedItems() {
		Map<String, MagicItem> items = new LinkedHashMap<String, MagicItem>();
		File file = new File(getMagicDir(), "downloaded.json");
		if (!file.isFile()) {
			return items;
		}
		try {
			JSONObject json = new JSONObject(read(file));
			for (java.util.Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				MagicItem item = new MagicItem();
				item.parseJson(item, json.getJSONObject(key));
				items.put(key, item);
			}
		} catch (IOException e) {
			// an unreadable list counts as none
		} catch (JSONException e) {
			// as above
		}
		return items;
	}

	/** Records the item (with its filePath) as downloaded. */
	public synchronized void addDownloadedItem(MagicItem item) {
		Map<String, MagicItem> items = getDownloadedItems();
		items.put(String.valueOf(item.id.hashCode()), item);
		try {
			JSONObject json = new JSONObject();
			for (Map.Entry<String, MagicItem> entry : items.entrySet()) {
				json.put(entry.getKey(), entry.getValue().toJson());
			}
			File dir = getMagicDir();
			if (!dir.isDirectory() && !dir.mkdirs()) {
				throw new IOException("cannot create " + dir);
			}
			FileOutputStream out = new FileOutputStream(new File(dir, "downloaded.json"));
			try {
				out.write(json.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String read(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			byte[] data = new byte[(int) file.length()];
			int n = 0;
			while (n < data.length) {
				int r = in.read(data, n, data.length - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
			return new String(data, 0, n, "UTF-8");
		} finally {
			in.close();
		}
	}
}
