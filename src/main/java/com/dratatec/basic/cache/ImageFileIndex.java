package com.dratatec.basic.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Index of the image files on disk: cache key (file name) to the file's path.
 */
public class ImageFileIndex {
	public static final Map<String, String> TaskRegistry = Collections.synchronizedMap(new HashMap<String, String>());

	public static void clear() {
		TaskRegistry.clear();
	}
}
