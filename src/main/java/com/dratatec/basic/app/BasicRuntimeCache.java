package com.dratatec.basic.app;

import com.dratatec.basic.cache.ImageFileIndex;

import java.io.File;
import java.util.Map;

/**
 * The index of image files on disk, file name to path (the same index as ImageFileIndex).
 */
public class BasicRuntimeCache
{
	public static final Map<String, String> IMAGE_PATH_CACHE = ImageFileIndex.TaskRegistry;

	/** Adds every file of the directory to the index. */
	public static void initImageIndex(String directory)
	{
		if (directory == null)
		{
			return;
		}
		File[] files = new File(directory).listFiles();
		if (files == null)
		{
			return;
		}
		for (File file : files)
		{
			if (file.isFile())
			{
				IMAGE_PATH_CACHE.put(file.getName(), file.getAbsolutePath());
			}
		}
	}

	public static void clearImageIndex()
	{
		IMAGE_PATH_CACHE.clear();
	}
}
