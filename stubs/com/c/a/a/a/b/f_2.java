/*
 * Stand-in under the renamed (obfuscated) name of Universal-Image-Loader's
 * com.nostra13.universalimageloader.core.ImageLoader, for the one call that UIL 1.9.5 has no
 * counterpart of (the app uses the real ImageLoader for all else): f_2.a() is the loader, f_2.a
 * is its file/bitmap callback, and a(uri, f_2.a) loads the uri off the main thread and reports on
 * the main thread. It works on the real UIL 1.9.5 loader, which the application configures when it
 * starts. A remote uri is downloaded into the disk cache
 * and onSuccess gets the cached file's path (String); a local file (file:// uri or plain path)
 * gives onSuccess a decoded Bitmap, or its path (String) when it is a GIF or no still image; a
 * failure gives onFailure.
 */
package com.c.a.a.a.b;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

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

    private f_2() {
    }

    /** getInstance */
    public static f_2 a() {
        return instance;
    }

    private synchronized ImageLoader loader() {
        ImageLoader loader = ImageLoader.getInstance();
        if (context == null) {
            Context source = currentApplication();
            Context app = source.getApplicationContext();
            context = app != null ? app : source;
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

    /** Loads the uri for the file/bitmap callback (see the class comment). */
    public void a(final String uri, final a callback) {
        final ImageLoader loader = loader();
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
}
