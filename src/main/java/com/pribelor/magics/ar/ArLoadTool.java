/*
 * Finds AR groups in the cache directory and reads their metadata. The static arList caches the
 * absolute path of each subdirectory. getArGroupList scans only when that cache is empty,
 * loadArGroup always rescans, and getArBean parses one group's JSON file into ArBean objects.
 */
package com.pribelor.magics.ar;

import com.pribelor.magics.app.Constant;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dratatec.basic.util.FileHelper;
import com.dratatec.basic.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ArLoadTool {

	private static final List<String> arList = new ArrayList<>();

	public static String arPathToTag(String arPath) {
		if (arPath == null)
			return null;
		String tag = null;
		// For example, the cache directory plus "/abc" gives "abc". A path that does not contain
		// the directory followed by a slash gives null.
		if (arPath.contains(Constant.AR_CACHE_DIR + "/")) {
			String[] split = arPath.split(Constant.AR_CACHE_DIR + "/");
			tag = split[1];
		}
		return tag;
	}

	public static List<ArBean> getArBean(String tag) {
		List<ArBean> list = null;
		File file = new File(Constant.AR_CACHE_DIR + "/" + tag + "/" + tag + "Message.json");
		Logger.debugWithTag("TAG", "file = " + file.getAbsolutePath());
		try {
			// Only the first line is read, so the JSON array must sit on a single line. Any read
			// or parse failure leaves list as null.
			BufferedReader br = new BufferedReader(new FileReader(file));
			String jsonString = br.readLine();
			br.close();
			Type type = new TypeToken<List<ArBean>>() {}.getType();
			Gson gson = new Gson();
			list = gson.fromJson(jsonString, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static List<String> getArGroupList() {
		if (arList.size() == 0) {
			loadArGroupToCatch();
		}
		return arList;
	}

	public static List<String> loadArGroup() {
		loadArGroupToCatch();
		return arList;
	}

	public static void loadArGroupToCatch() {
		synchronized (arList) {
			arList.clear();
			FileHelper.createDirectory(Constant.AR_CACHE_DIR);
			File arDir = new File(Constant.AR_CACHE_DIR);
			File[] arrays = arDir.listFiles();
			if (arrays != null && arrays.length > 0) {
				for (File array : arrays) {
					// Keeps directories only, and the contains check skips duplicates.
					if (array != null && array.isDirectory() && !arList.contains(array.getAbsolutePath())) {
						arList.add(array.getAbsolutePath());
					}
				}
			}
		}

	}

}
