/*
 * Size-limited bitmap cache that evicts the least frequently read bitmap. hitCounts holds a count
 * per bitmap, set to 1 on a tracked put and raised by one on each get hit. Evict scans the counts
 * for the smallest and drops that entry. Keys map to weak references, so only the parent's
 * tracking list keeps bitmaps reachable.
 */
package com.dratatec.basic.cache.frequency;

import android.graphics.Bitmap;

import com.dratatec.basic.cache.SizeLimitedBitmapCache;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FrequencyBitmapCache extends SizeLimitedBitmapCache{
	 private final Map<Bitmap, Integer> hitCounts = Collections.synchronizedMap(new HashMap<Bitmap, Integer>());
	public FrequencyBitmapCache(int maxSize){
		 super(maxSize);
	}
	@Override
	public Bitmap get(String key) {
		Bitmap bitmap = super.get(key);
        if (bitmap != null) {
            Integer hitCount = hitCounts.get(bitmap);
            // Only bitmaps that still have a count are incremented; an untracked or evicted one is
            // returned without a count.
            if (hitCount != null) {
                hitCounts.put(bitmap, hitCount + 1);
            }
        }
		return bitmap;
	}
	@Override
	protected Reference<Bitmap> createReference(Bitmap bitmap) {
		return new WeakReference<Bitmap>(bitmap);
	}
	
	@Override
	public void clear() {
		hitCounts.clear();
		super.clear();
	}
	@Override
	public boolean put(String key, Bitmap bitmap) {
        boolean result = false;
		if(super.put(key, bitmap)){
			hitCounts.put(bitmap, 1);
			result = true;
		}else{
			// A bitmap the parent refused as too large gets no count, so evict cannot choose it.
			hitCounts.remove(bitmap);
		}
		return result;
	}
	@Override
	protected int sizeOf(Bitmap data) {
		if(data!=null&&!data.isRecycled()){
			return data.getRowBytes()*data.getHeight();
		}
		return 0;
	}
	@Override
	public void recycleAll() {
		synchronized (hitCounts) {
			 for (Bitmap bitmap : hitCounts.keySet()) {
				 if(bitmap!=null&&!bitmap.isRecycled()){
					 bitmap.recycle();
				 }
			}
		}
		hitCounts.clear();
		super.recycleAll();
	}
	@Override
	protected Bitmap evict() {
		Set<Map.Entry<Bitmap, Integer>> set = hitCounts.entrySet();
		Bitmap leastFrequentlyUsed = null;
        Integer minHits = null;
        // Iterating a synchronized map's view needs the map's own lock. On ties the first entry
        // found is kept, and an empty map returns null so the parent falls back to its oldest
        // bitmap.
        synchronized (hitCounts) {
            for (Map.Entry<Bitmap, Integer> entry : set) {
                if (leastFrequentlyUsed == null) {
                	leastFrequentlyUsed = entry.getKey();
                    minHits = entry.getValue();
                } else {
                    Integer lastValue = entry.getValue();
                    if (lastValue < minHits) {
                        minHits = lastValue;
                        leastFrequentlyUsed = entry.getKey();
                    }
                }
            }
		}
        hitCounts.remove(leastFrequentlyUsed);
		return leastFrequentlyUsed;
	}
}
