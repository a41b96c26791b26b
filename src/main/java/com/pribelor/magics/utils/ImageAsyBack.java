/*
 * Loads Drawables for ImageViews in the background and hands them to an ImageCallback on the
 * Handler's thread. loadDrawable returns a drawable at once only from the soft-reference memory
 * cache; otherwise it returns null and the result arrives later. Strings not starting with "http"
 * are read as local paths on a new thread. http URLs are read on a new thread from a disk copy
 * named by the md5 hash if one exists; otherwise they are downloaded on a pool of 10 threads,
 * written to disk and decoded. isAr switches decoding of disk and network images to
 * Utils.loadArImage.
 */
package com.pribelor.magics.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageAsyBack {
    /**
     * Keyed by the raw URL, while disk files use the hashed id; soft references let the collector
     * clear entries under memory pressure, which forces a reload.
     */
    public Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
    private File diskCacheDir = null;
    private String diskCachePath = Utils.IMAGE_CACHE_DIR;
    private boolean isAr = false;
    private ExecutorService executorService = Executors.newFixedThreadPool(10);
    /**
     * Bound to the Looper of the constructing thread, so that thread must have one, and callbacks
     * run on it.
     */
    private final Handler handler = new Handler();

    public ImageAsyBack(boolean isAr) {
        this.isAr = isAr;

        if (diskCachePath != null) {
            diskCacheDir = new File(diskCachePath);
            if (!diskCacheDir.isDirectory()) {
                diskCacheDir.mkdirs();
            }
        }
    }


    public ImageAsyBack() {
        this(false);
    }

    /**
     * 异步回调接口
     */
    public interface ImageCallback {
        public void imageLoaded(ImageView iv, String url, Drawable image);
    }

    public Drawable loadDrawable(final ImageView iv, final String imageUrl, final ImageCallback callback) {
        // A URL that fails validation gets no cache id, which skips the disk lookup.
        String cacheId = Utils.isValidUrl(imageUrl) ? getCacheId(imageUrl) : null;
        //(1)从缓存中获取图片
        if (imageCache.containsKey(imageUrl)) {
            SoftReference<Drawable> softReference = imageCache.get(imageUrl);
            if (softReference.get() != null) {
                return softReference.get();
            }
        }
        // imageUrl must be non-null. Local paths always go through Utils.loadArImage regardless of
        // isAr.
        if (!imageUrl.startsWith("http")) {
            // 本地图片
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = Utils.loadArImage(imageUrl, 24000);
                    final Drawable drawable = new BitmapDrawable(bitmap);
                    // imageCache is public and can be reassigned, so it is recreated if found null
                    // before storing.
                    if (imageCache == null) {
                        imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
                    }
                    imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.imageLoaded(iv, imageUrl, drawable);
                        }
                    });
                }
            }).start();
        } else {
            //再次从缓存中获取图片
            if (diskCacheDir != null && SDCard.ExistSDCard() && cacheId != null) {
                final File cacheFile = new File(diskCacheDir, cacheId);

                // 加载SD卡里已有图片
                if (cacheFile.isFile()) {
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Drawable drawable;
                            if (isAr) {
                                Bitmap bitmap = Utils.loadArImage(cacheFile.toString(), 24000);
                                drawable = new BitmapDrawable(bitmap);
                            } else {
                                drawable = Drawable.createFromPath(cacheFile.toString());
                            }
                            final Drawable image = drawable;
                            if (imageCache == null) {
                                imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
                            }
                            imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.imageLoaded(iv, imageUrl, image);
                                }
                            });
                        }
                    });
                    thread.start();
                    // Returns null at once; the drawable is delivered through the callback when
                    // the thread finishes.
                    return null;
                }
            }
            //否则，用异步任务从网络获取数据
            final String cacheFileName = cacheId;
            //线程池，线程池管理一组线程（池子里面放线程）
            executorService.submit(new Runnable() {
                public void run() {
                    byte[] data = null;
                    try {
                        // Any failure here is swallowed and leaves data null, so no callback is
                        // made for a failed download.
                        InputStream is = new URL(imageUrl).openStream();
                        try {
                            data = Utils.readStream(is);
                        } finally {
                            is.close();
                        }
                    } catch (Exception e) {
                    }

                    if (data != null) {
                        // Saving needs storage present and more than 1000000 free; a failed write
                        // is only logged.
                        if (diskCacheDir != null && SDCard.ExistSDCard() && SDCard.getSDFreeSize() > 1000000) {
                            try {
                                FileOutputStream fos = new FileOutputStream(new File(diskCacheDir, cacheFileName));
                                try {
                                    fos.write(data);
                                } finally {
                                    fos.close();
                                }
                            } catch (IOException e) {
                                Log.e("TAGTAG", "写入本地失败******");
                            }
                        }
                        try {
                            Bitmap bitmap;
                            if (isAr) {
                                bitmap = Utils.loadArImage(data, 24000);
                            } else {
                                // Passes the path the file would have on disk even if it was not
                                // written.
                                bitmap = decodeBitmap(data, imageUrl, new File(diskCacheDir, cacheFileName).toString());
                            }
                            final BitmapDrawable drawable = new BitmapDrawable(bitmap);
                            // The callback fires only for a drawable with positive width; a failed
                            // decode or an OutOfMemoryError ends the request without any callback.
                            if (drawable != null && drawable.getMinimumWidth() > 0) {
                                imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
                                //回调接口更新UI
                                handler.post(new Runnable() {
                                    public void run() {
                                        callback.imageLoaded(iv, imageUrl, drawable);
                                    }
                                });
                            }
                        } catch (OutOfMemoryError e) {
                        }
                    }
                }

            });
        }
        return null;
    }

    public Bitmap decodeBitmap(byte[] data, String url, String cachePath) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public String getCacheId(String url) {
        return Utils.md5(url);
    }

    protected Drawable loadImageFromUrl(String imageUrl) {
        try {
            // Any failure is rethrown wrapped in RuntimeException; "image.png" is the source name
            // handed to createFromStream.
            return Drawable.createFromStream(new URL(imageUrl).openStream(), "image.png");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
