/*
 * Turns a list of bitmaps into a GIF file through native code loaded by the static initializer.
 * getInstance lazily returns one shared encoder, and encode calls init once with the first
 * bitmap's size, addFrame with each bitmap's pixels, then close.
 */
package org.selvebex;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.List;

/**
 * Gif format encoder.
 */
public class GifEncoder {

    static {
        GifLibLoader.load();
    }

    private GifEncoder() {

    }

    private static GifEncoder instance = null;
    static GifEncoder fallbackInstance = null;

    private final String tag = getClass().getName();

    public static GifEncoder getInstance() {
        if (instance == null) {
            synchronized (GifEncoder.class) {
                // Checking again under the lock stops two threads that both saw null from each
                // creating an encoder.
                if (instance == null)
                    instance = new GifEncoder();
            }
        }
        return instance;
    }

    public void encode(String path, List<Bitmap> bmps, int delay) {
        if (bmps == null || bmps.size() == 0)
            throw new NullPointerException("Bitmaps should have content!!!");

        // All frames are encoded with the size of the first bitmap
        int w = bmps.get(0).getWidth();
        int h = bmps.get(0).getHeight();

        // A nonzero result from init counts as failure: it is only logged, no frames are added and
        // close is not called.
        if (init(path, w, h, 256, 40, delay) != 0) {
            Log.e(tag, "GifUtil init failed");
        } else {
            try {
            for (Bitmap bmp : bmps) {
                int[] bmpData = new int[w * h];
                bmp.getPixels(bmpData, 0, w, 0, 0, w, h);
                addFrame(bmpData);
            }
            } finally {
                // Called once the frames are done, also when adding a frame throws.
                close();
            }
        }
    }

    public native int init(String inPath, int inWidth, int inHeight, int inColorMapSize, int r, int delay);

    public native int addFrame(int[] inRGBData);

    public native void close();
}
