/*
 * Stand-in under the renamed (obfuscated) name of Universal-Image-Loader's
 * DisplayImageOptions.Builder; hands each call on to the real builder. Images are cached in memory
 * and on disk, since the app reads loaded images back from the disk cache (f_2.d()).
 */
package com.c.a.a.a.b;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class e_2 {
    private final DisplayImageOptions.Builder builder =
            new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);

    /** bitmapConfig */
    public e_2 a(Bitmap.Config config) {
        builder.bitmapConfig(config);
        return this;
    }

    /** showImageOnLoading */
    public e_2 a(int imageRes) {
        builder.showImageOnLoading(imageRes);
        return this;
    }

    /** showImageForEmptyUri */
    public e_2 b(int imageRes) {
        builder.showImageForEmptyUri(imageRes);
        return this;
    }

    /** showImageOnFail */
    public e_2 c(int imageRes) {
        builder.showImageOnFail(imageRes);
        return this;
    }

    /** imageScaleType */
    public e_2 a(com.c.a.a.a.b.a.e scaleType) {
        builder.imageScaleType(scaleType.toReal());
        return this;
    }

    /** build */
    public d_2 a() {
        return new d_2(builder.build());
    }
}
