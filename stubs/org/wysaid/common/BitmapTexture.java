/*
 * Stand-in for the CGE image library (android-gpuimage-plus, org.wysaid.common.BitmapTexture): loads a bitmap as a GL texture. Without GL no texture can be made, so
 * it answers 0, the library's "failed" texture id.
 */
package org.wysaid.common;

import android.graphics.Bitmap;

public class BitmapTexture {
    private BitmapTexture() {
    }

    public static int loadTexture(Bitmap bitmap) {
        return 0;
    }
}
