/*
 * Stand-in under the renamed (obfuscated) name of Universal-Image-Loader's
 * com.nostra13.universalimageloader.core.ImageLoader: a facade that hands every call on to the
 * real UIL 1.9.5 loader (set up on first use with its default configuration, caching in memory and
 * on disk).
 * f_2.a is the loader's own file/bitmap callback: a(uri, f_2.a) loads the uri off the main thread
 * and reports on the main thread. A remote uri is downloaded into the disk cache and onSuccess gets
 * the cached file's path (String); a local file (file:// uri or plain path) gives onSuccess a
 * decoded Bitmap, or its path (String) when it is a GIF or no still image; a failure gives
 * onFailure.
 */
package com.c.a.a.a.b;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class f_2 {
    private static final f_2 instance = new f_2();
    private static final ExecutorService files = Executors.newFixedThreadPool(3);

    private Context context;

    /** The loader's file/bitmap callback; subclasses override what they need. */
    public abstract static class a {
        public void onSuccess(Object data) {
        }

        public void onFailure(Throwable error, String message) {
        }
    }

    /** Memory cache of the loader. */
    public static final class MemoryCache {
        private final com.nostra13.universalimageloader.cache.memory.MemoryCache cache;

        MemoryCache(com.nostra13.universalimageloader.cache.memory.MemoryCache cache) {
            this.cache = cache;
        }

        /** Drops every cached size of the image with this uri. */
        public void b(String imageUri) {
            MemoryCacheUtils.removeFromCache(imageUri, cache);
        }
    }

    /** Disk cache of the loader. */
    public static final class DiskCache {
        private final com.nostra13.universalimageloader.cache.disc.DiskCache cache;

        DiskCache(com.nostra13.universalimageloader.cache.disc.DiskCache cache) {
            this.cache = cache;
        }

        /** The cache file of the image with this uri (it exists once the image was loaded). */
        public File a(String imageUri) {
            return cache.get(imageUri);
        }
    }

    private f_2() {
    }

    /** getInstance */
    public static f_2 a() {
        return instance;
    }

    private synchronized ImageLoader loader(Context hint) {
        ImageLoader loader = ImageLoader.getInstance();
        if (context == null) {
            Context source = hint != null ? hint : currentApplication();
            Context app = source.getApplicationContext();
            context = app != null ? app : source;
        }
        if (!loader.isInited()) {
            loader.init(new ImageLoaderConfiguration.Builder(context)
                    .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                            .cacheInMemory(true).cacheOnDisk(true).build())
                    .build());
        }
        return loader;
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application to set up the image loader", e);
        }
    }

    /** clearMemoryCache */
    public void c() {
        loader(null).clearMemoryCache();
    }

    /** getMemoryCache */
    public MemoryCache b() {
        return new MemoryCache(loader(null).getMemoryCache());
    }

    /** getDiskCache */
    public DiskCache d() {
        return new DiskCache(loader(null).getDiskCache());
    }

    /** displayImage with options */
    public void a(String uri, ImageView imageView, d_2 options) {
        loader(imageView.getContext()).displayImage(uri, imageView, options != null ? options.options : null);
    }

    /** displayImage with a listener */
    public void a(String uri, ImageView imageView, c_2.a listener) {
        loader(imageView.getContext()).displayImage(uri, imageView, new ListenerBridge(listener));
    }

    /** loadImage with a listener that also hears the progress */
    public void a(String uri, c_2.b listener) {
        ListenerBridge bridge = new ListenerBridge(listener);
        loader(null).loadImage(uri, null, null, bridge, bridge);
    }

    /** Loads the uri for the file/bitmap callback (see the class comment). */
    public void a(final String uri, final a callback) {
        final ImageLoader loader = loader(null);
        final Handler main = new Handler(Looper.getMainLooper());
        files.execute(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                Throwable error = null;
                try {
                    result = load(loader, uri);
                } catch (Throwable e) {
                    error = e;
                }
                final Object data = result;
                final Throwable failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            callback.onSuccess(data);
                        } else {
                            callback.onFailure(failure, failure.getMessage());
                        }
                    }
                });
            }
        });
    }

    private Object load(ImageLoader loader, String uri) throws IOException {
        if (uri == null || uri.length() == 0) {
            throw new FileNotFoundException("no image uri");
        }
        String localPath = null;
        if (uri.startsWith("file://")) {
            localPath = uri.substring("file://".length());
        } else if (!uri.contains("://")) {
            localPath = uri;
        }
        if (localPath == null) {
            File cached = loader.getDiskCache().get(uri);
            if (cached == null || !cached.exists()) {
                InputStream in = new BaseImageDownloader(context).getStream(uri, null);
                try {
                    loader.getDiskCache().save(uri, in, null);
                } finally {
                    in.close();
                }
                cached = loader.getDiskCache().get(uri);
            }
            if (cached == null || !cached.exists()) {
                throw new FileNotFoundException(uri);
            }
            return cached.getPath();
        }
        File file = new File(localPath);
        if (!file.isFile()) {
            throw new FileNotFoundException(localPath);
        }
        if (isGif(file)) {
            return localPath;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(localPath);
        return bitmap != null ? bitmap : localPath;
    }

    private static boolean isGif(File file) throws IOException {
        byte[] head = new byte[4];
        InputStream in = new FileInputStream(file);
        try {
            return in.read(head) == 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
        } finally {
            in.close();
        }
    }

    /** Hands the real loader's listener calls on to the renamed listeners. */
    private static final class ListenerBridge implements ImageLoadingListener, ImageLoadingProgressListener {
        private final c_2.a listener;

        ListenerBridge(c_2.a listener) {
            this.listener = listener;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            if (listener != null) {
                listener.onLoadingStarted(imageUri, view);
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (listener != null) {
                listener.onLoadingFailed(imageUri, view, new b_2(failReason));
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (listener != null) {
                listener.onLoadingComplete(imageUri, view, loadedImage);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            if (listener != null) {
                listener.onLoadingCancelled(imageUri, view);
            }
        }

        @Override
        public void onProgressUpdate(String imageUri, View view, int current, int total) {
            if (listener instanceof c_2.b) {
                ((c_2.b) listener).onProgressUpdate(imageUri, view, current, total);
            }
        }
    }
}
