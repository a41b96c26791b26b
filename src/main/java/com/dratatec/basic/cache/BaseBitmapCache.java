/*
 * Maps string keys to references made by the subclass's createReference, so get returns null once
 * a key is absent or its referent has been cleared.
 */
package com.dratatec.basic.cache;

import android.graphics.Bitmap;

import java.lang.ref.Reference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 缓存位图基类
 *
 */
public abstract class BaseBitmapCache implements  BitmapCache{
	 private final Map<String,Reference<Bitmap>> entries  = Collections.synchronizedMap(new HashMap<String, Reference<Bitmap>>());

	@Override
	public Bitmap get(String key) {
		Reference<Bitmap> bitmapRef = entries.get(key);
		// A reference whose bitmap was collected yields null, the same as a missing key.
		return bitmapRef!=null?bitmapRef.get():null;
	}
	
	@Override
	public boolean put(String key, Bitmap bitmap) {
		entries.put(key, createReference(bitmap));
		return true;
	}

	protected abstract Reference<Bitmap> createReference(Bitmap bitmap);

	public void clear() {
		entries.clear();
	}
	
}
