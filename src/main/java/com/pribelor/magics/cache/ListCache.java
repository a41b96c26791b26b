package com.pribelor.magics.cache;

import android.content.Context;

import com.dratatec.basic.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.List;

/**
 * A list kept on disk as JSON, one file per cache name and key (the user id, or the group id of a
 * store). Nothing is read or written while the key is unset.
 */
public class ListCache<T> {
	private final Context context;
	private final String name;
	private final Type listType;
	private String key = "";

	protected ListCache(Context context, String name, Type listType) {
		this.context = context.getApplicationContext();
		this.name = name;
		this.listType = listType;
	}

	public void setUserId(String userId) {
		setKey(userId);
	}

	protected void setKey(String key) {
		this.key = key;
	}

	private File file() {
		if (key == null) {
			return null;
		}
		File dir = new File(context.getFilesDir(), "list_cache");
		return new File(dir, name + "_" + key + ".json");
	}

	public synchronized boolean hasCache() {
		File file = file();
		return file != null && file.isFile();
	}

	/**
	 * The list saved last, or null when none was saved or the file can't be read.
	 */
	public synchronized List<T> load() {
		if (!hasCache()) {
			return null;
		}
		Reader reader = null;
		try {
			reader = new InputStreamReader(new FileInputStream(file()), "UTF-8");
			return AppUtils.getGson().fromJson(reader, listType);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			close(reader);
		}
	}

	public synchronized boolean save(List<T> items) {
		File file = file();
		if (file == null) {
			return false;
		}
		file.getParentFile().mkdirs();
		File temp = new File(file.getPath() + ".tmp");
		Writer writer = null;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(temp), "UTF-8");
			AppUtils.getGson().toJson(items, listType, writer);
			writer.close();
			writer = null;
			return temp.renameTo(file);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			close(writer);
		}
	}

	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
