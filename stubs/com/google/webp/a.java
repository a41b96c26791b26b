/*
 * Stand-in under a renamed (obfuscated) name for libwebp's Java (JNI) binding, whose native part is
 * not loaded here: a(data, size, width, height) decodes the picture with BitmapFactory (Android
 * reads WebP itself), fills width[0] and height[0], and returns the pixels as bytes in A, R, G, B
 * order, four per pixel; null when the data is no picture.
 */
package com.google.webp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class a {

    public static byte[] a(byte[] data, long size, int[] width, int[] height) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, (int) Math.min(size, data.length));
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        width[0] = w;
        height[0] = h;
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        bitmap.recycle();
        byte[] argb = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            argb[i * 4] = (byte) (color >>> 24);
            argb[i * 4 + 1] = (byte) (color >>> 16);
            argb[i * 4 + 2] = (byte) (color >>> 8);
            argb[i * 4 + 3] = (byte) color;
        }
        return argb;
    }
}
