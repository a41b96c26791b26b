package com.dratatec.basic.app;

import com.dratatec.basic.config.DefaultConfig;

public class Configuration
{
	/** Where the lazy image downloaders keep their files. */
	public static String IMAGE_CACHE_PATH = DefaultConfig.IMAGE_CACHE_DIR;
}
