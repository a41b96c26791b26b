/*
 * Contract for caches that store bitmaps by string key.
 */
package com.dratatec.basic.cache;

import android.graphics.Bitmap;

/**
 * 缓存位图接口
 *
 */
public interface BitmapCache {
    Bitmap get(String key);
    boolean put(String key,Bitmap bitmap);
}
