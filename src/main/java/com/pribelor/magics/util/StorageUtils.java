/*
 * Tells whether external storage is mounted, so it can be read and written.
 */
package com.pribelor.magics.util;

import android.os.Environment;

public class StorageUtils {

	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
