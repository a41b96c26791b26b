package com.pribelor.magics.callback;

import android.graphics.Bitmap;

/**
 * Receives a bitmap that was loaded or made in the background.
 */
public interface BitmapCallback {
    void onBitmapLoaded(Bitmap bitmap);
}
