package com.pribelor.magics.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * State of the external storage (the "SD card").
 */
public class SDCard {

	public static boolean ExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Free bytes on the external storage; 0 when it is not mounted.
	 */
	public static long getSDFreeSize() {
		if (!ExistSDCard()) {
			return 0;
		}
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}
}
