/*
 * Adds a byte budget to the key-reference cache. Each put records the bitmap in a strong list and
 * adds to a running size, and evicts bitmaps chosen by the subclass until the new one fits.
 * Subclasses supply sizeOf and evict. The key map still receives every bitmap that is put,
 * including ones too large to be tracked.
 */
package com.dratatec.basic.cache;

import android.graphics.Bitmap;

import com.dratatec.basic.util.Logger;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 带限制大小的图片缓存
 *
 */
public abstract class SizeLimitedBitmapCache extends BaseBitmapCache{
	private final int maxSize;
	  /** Cache of bitmaps used for application  */
    private final List<Bitmap> bitmaps = Collections.synchronizedList(new LinkedList<Bitmap>());
    private final AtomicInteger currentSize;
	public SizeLimitedBitmapCache(int maxSize){
		this.maxSize = maxSize;
        currentSize = new AtomicInteger();
        // Only logs a warning above 32 MB; the limit is still accepted.
        if (maxSize > 32 * 1024 * 1024) {
		          Logger.warnWithTag("You set too large memory cache size (more than %1$d Mb)", "32");
		        }
	}
	 @Override
	 public void clear() {
		 	bitmaps.clear();
	        currentSize.set(0);
		super.clear();
	 }
	
	@Override
	public boolean put(String key, Bitmap bitmap) {
        boolean result = false;
        int valueSize = sizeOf(bitmap);
        int maxSize = getMaxSize();
        int sizeLeft = currentSize.get();
        // A bitmap whose size equals or exceeds the limit is not tracked and makes put return
        // false, though it still goes into the key map below.
        if (valueSize < maxSize) {
            while (sizeLeft + valueSize > maxSize) {
                Bitmap removedValue = evict();
                if (removedValue == null) {
                    if (bitmaps.isEmpty()) {
                        break;
                    }
                    // When evict gives null, the oldest tracked bitmap is removed instead, and an
                    // empty list ends the loop. Example: with limit 10, 8 used and a new bitmap of
                    // 4, the loop runs until at most 6 is used.
                    removedValue = bitmaps.get(0);
                }
                if (bitmaps.remove(removedValue)) {
                    sizeLeft = currentSize.addAndGet(-sizeOf(removedValue));
                }
            }
            bitmaps.add(bitmap);
            currentSize.addAndGet(valueSize);
            result = true;
        }
		super.put(key, bitmap);
		return result;
	}
	 protected abstract int sizeOf(Bitmap data);
	    /** Recycles all size-tracked bitmaps, then clears the cache */
	 public void recycleAll() {
		 synchronized (bitmaps) {
			 for (Bitmap bitmap : bitmaps) {
				 if(bitmap!=null&&!bitmap.isRecycled()){
					 bitmap.recycle();
				 }
			}
		}
		 clear();
	 }

	    protected int getMaxSize() {
	        return maxSize;
	    }

	    /** Removes the next item from cache (if cache is not empty) */
	    protected abstract Bitmap evict();
}
