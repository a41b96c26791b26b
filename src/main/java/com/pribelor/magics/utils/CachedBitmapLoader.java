/*
 * Loads bitmaps by URL on one background worker thread, trying an in-memory LRU cache, then a disk
 * file named by the URL's md5 hash, then the network. Each result is reported with an OK, ABORTED,
 * ERROR or OOM code through a Handler to the caller's Callback. load() queues requests and starts
 * the worker lazily, and the worker sleeps on this object's monitor while the queue is empty. The
 * queue is guarded by this object's lock. The volatile worker field decides how long the thread
 * lives: clearing it in pauseAndClear ends the loop after the current item.
 */
package com.pribelor.magics.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.pribelor.magics.app.PribeLorApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.LinkedList;
import java.util.ListIterator;

public class CachedBitmapLoader implements Runnable {
    private static final String TAG = "CachedBitmapLoader";
    public static final int OK = 0;
    public static final int ABORTED = 1;
    public static final int ERROR = 2;
    public static final int OOM = 3;
    /**
     * Upper bound on queued requests; only the two-argument constructor changes it, so the other
     * constructors keep 10.
     */
    private int queueCapacity = 10;
    private LruCache<String, Bitmap> imageCache;
    private LinkedList<QueueItem> downloadQueue;
    private File diskCacheDir = null;
    /**
     * The run loop keeps going only while this field still refers to the running thread, so
     * replacing or clearing it retires that thread.
     */
    private volatile Thread worker;
    /**
     * Created with the default Handler constructor, so it binds to the Looper of the thread that
     * builds the loader, and every Callback runs on that thread.
     */
    private MyHandler handler = new MyHandler();

    public CachedBitmapLoader(int queueCap, String diskCachePath) {
        int memClass = ((ActivityManager) PribeLorApplication.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        long maxMem = Runtime.getRuntime().maxMemory();
        // The budget in bytes is half the memory class in megabytes; for a memory class of 64 that
        // is 32 * 1024 * 1024 = 33554432 bytes.
        int cacheSize = 1024 * 1024 * memClass / 2;
        imageCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Measures entries in bytes so they count against the byte budget above rather
                // than as one each.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                // Recycles a bitmap whenever it leaves the cache, by eviction, replacement or
                // evictAll, so a bitmap obtained earlier from getCachedImage or a Callback may
                // become unusable afterwards.
                if (oldValue != null && !oldValue.isRecycled()) {
                    oldValue.recycle();
                }
            }
        };

        downloadQueue = new LinkedList<QueueItem>();
        // Clamps the capacity to 5..50; for example 100 becomes 50 and 2 becomes 5.
        if (queueCap > 50) {
            queueCap = 50;
        } else if (queueCap < 5) {
            queueCap = 5;
        }

        queueCapacity = queueCap;

        setCachePath(diskCachePath);
    }

    public CachedBitmapLoader(String diskCachePath) {
        int memClass = ((ActivityManager) PribeLorApplication.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // One eighth of the memory class, so a memory class of 64 gives an 8 MiB cache.
        int cacheSize = 1024 * 1024 * memClass / 8;
        imageCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                if (oldValue != null && !oldValue.isRecycled()) {
                    oldValue.recycle();
                }
            }
        };

        downloadQueue = new LinkedList<QueueItem>();
        setCachePath(diskCachePath);
    }

    public CachedBitmapLoader() {
        this(Utils.IMAGE_CACHE_DIR);
    }

    /**
     * Aborts every queued item through its callback and empties the memory cache. Because the
     * worker is dropped, the next load starts a new worker thread.
     */
    public synchronized void pauseAndClear() {
        // do not cancel current processing image
        imageCache.evictAll();
        for (QueueItem item : downloadQueue) {
            // Aborted items reach their Callback with a null bitmap, on the handler's thread.
            handler.sendMessage(Message.obtain(handler, 1, ABORTED, 0, item));
        }
        downloadQueue.clear();
        // Clearing the worker makes the running thread leave its loop, and notifyAll wakes it if
        // it is waiting on an empty queue; an item already taken off the queue still completes and
        // is reported.
        worker = null;
        notifyAll();
    }

    public void setCachePath(String diskCachePath) {
        // A null path leaves the current disk cache directory as it was.
        if (diskCachePath != null) {
            diskCacheDir = new File(diskCachePath);
            if (!diskCacheDir.isDirectory()) diskCacheDir.mkdirs();
        }
    }

    /**
     * Looks only in memory; returns null when the image has not been decoded yet or was evicted,
     * and does not start a load.
     */
    public Bitmap getCachedImage(String url) {
        return imageCache.get(getCacheId(url));
    }

    public File getCachedFile(String url) {
        // Returns where the image would be stored; the file need not exist.
        return diskCacheDir != null ? new File(diskCacheDir, getCacheId(url)) : null;
    }

    /**
     * Carries a request from load through the worker to the handler; bitmap stays null until the
     * worker has processed it.
     */
    static class QueueItem {
        public String url;
        public Object object;
        public Callback callback;
        public Bitmap bitmap;
    }

    public String getCacheId(String url) {
        // The same hash serves as the memory cache key and the disk file name.
        return Utils.md5(url);
    }

    public Bitmap decodeBitmap(byte[] data, String url, String cachePath) {
        // The url and cachePath arguments are unused here and exist for subclasses that override
        // decoding; the worker passes the cache file path for disk hits and null for downloads.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public interface Callback {
        public void onLoaded(int resultCode, Bitmap bitmap, String url, Object object);
    }

    private static class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            QueueItem item = (QueueItem) msg.obj;
            int resultCode = msg.arg1;
            // msg.arg1 carries the result code set by the sender.
            item.callback.onLoaded(resultCode, item.bitmap, item.url, item.object);
        }
    }

    public synchronized void load(String url, Object object, Callback callback) {
        // The worker is started on the first load and again after pauseAndClear has dropped it.
        if (worker == null) {
            worker = new Thread(this);
            worker.start();
        }

        QueueItem item = new QueueItem();
        item.url = url;
        item.object = object;
        item.callback = callback;
        downloadQueue.add(item);

        // On overflow the oldest requests are dropped first; with capacity 10 and 10 already
        // queued, an eleventh load aborts the item at the head.
        while (downloadQueue.size() > queueCapacity) {
            QueueItem removeItem = downloadQueue.poll();
            handler.sendMessage(Message.obtain(handler, 1, ABORTED, 0, removeItem));
        }

        // Wakes the worker if it is waiting for work.
        notifyAll();
    }

    public synchronized void cancel(String url, Object object) {
        if (url == null) return;

        ListIterator<QueueItem> i = downloadQueue.listIterator();
        while (i.hasNext()) {
            QueueItem item = i.next();
            // Matches by equal URL and by the identical object reference, and removes only the
            // first match; an item already taken by the worker is no longer in the queue and
            // cannot be cancelled.
            if (item.bitmap == null && url.equals(item.url) && item.object == object) {
                i.remove();
                handler.sendMessage(Message.obtain(handler, 1, ABORTED, 0, item));
                break;
            }
        }
    }

    @Override
    public void run() {
        while (worker == Thread.currentThread()) {
            synchronized (this) {
                // Waits only once, so after a wake-up the queue may still be empty; poll then
                // returns null and the loop checks the worker field again. Interrupts are ignored.
                if (downloadQueue.size() == 0) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                }
            }

            QueueItem item;
            synchronized (this) {
                item = downloadQueue.poll();
            }

            if (item != null) {
                // A URL that fails validation is reported as ERROR without touching any cache.
                String cacheId = Utils.isValidUrl(item.url) ? getCacheId(item.url) : null;
                Bitmap bitmap = null;
                int resultCode = OK;

                if (cacheId == null) {
                    resultCode = ERROR;
                } else if ((bitmap = imageCache.get(cacheId)) == null) {
                    File cacheFile = null;
                    // The disk copy is read only when external storage is present and the hashed
                    // file exists; otherwise the image is downloaded.
                    if (diskCacheDir != null && SDCard.ExistSDCard() && (cacheFile = new File(diskCacheDir, cacheId)).isFile()) {
                        byte[] data = null;
                        FileInputStream is = null;
                        try {
                            is = new FileInputStream(cacheFile);
                            data = Utils.readStream(is);
                        } catch (Exception e) {
                            Log.e(TAG, "load url failed: url=" + item.url);
                            resultCode = ERROR;
                        } finally {
                            StreamUtils.close(is);
                        }

                        if (data != null) {
                            try {
                                bitmap = decodeBitmap(data, item.url, cacheFile.getAbsolutePath());
                                // A decode that returns null or a zero-width bitmap counts as
                                // ERROR and is not cached.
                                if (bitmap != null && bitmap.getWidth() > 0) {
                                    imageCache.put(cacheId, bitmap);
                                } else {
                                    resultCode = ERROR;
                                }
                            } catch (OutOfMemoryError e) {
                                resultCode = OOM;
                            }
                        }
                    } else {
                        byte[] data = null;
                        InputStream is = null;
                        try {
                            is = new URL(item.url).openStream();
                            data = Utils.readStream(is);
                        } catch (Exception e) {
                            Log.e(TAG, "load url failed: url=" + item.url);
                            resultCode = ERROR;
                        } finally {
                            StreamUtils.close(is);
                        }

                        if (data != null) {
                            // The download is saved to disk only when storage is present and
                            // reports more than 1000000 free; a failed write is logged and
                            // decoding still goes on.
                            if (diskCacheDir != null && SDCard.ExistSDCard() && SDCard.getSDFreeSize() > 1000000) {
                                FileOutputStream fos = null;
                                try {
                                    fos = new FileOutputStream(new File(diskCacheDir, cacheId));
                                    fos.write(data);
                                } catch (IOException e) {
                                    Log.e(TAG, "save bitmap cache failed");
                                } finally {
                                    StreamUtils.close(fos);
                                }
                            }

                            try {
                                bitmap = decodeBitmap(data, item.url, null);
                                if (bitmap != null && bitmap.getWidth() > 0) {
                                    imageCache.put(cacheId, bitmap);
                                } else {
                                    resultCode = ERROR;
                                }

                            } catch (OutOfMemoryError e) {
                                resultCode = OOM;
                            }

                        }
                    }
                }
                item.bitmap = bitmap;
                // The bitmap is the cached or decoded one, or null on ERROR or OOM.
                handler.sendMessage(Message.obtain(handler, 1, resultCode, 0, item));
            }
        }
    }
}
