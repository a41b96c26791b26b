package com.dratatec.basic.config;

import android.os.Environment;

import java.io.File;

public class DefaultConfig
{
	/** Where ImageLoader keeps its files when no cache path is given. */
	public static String IMAGE_CACHE_DIR = new File(Environment.getExternalStorageDirectory(), ".image_cache")
			.getAbsolutePath();
}
