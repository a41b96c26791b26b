/*
 * Image request used by OthersPersonCenterActivity. The url, path, target view, key and size go
 * straight to ImageRequest, and only the bitmap loading step is replaced.
 */
package com.pribelor.magics.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.ImageRequest;

/**
 * Decodes the image scaled to the request width instead of full size.
 */
class BitmapLoadTask extends ImageRequest {
    final OthersPersonCenterActivity activity;

    BitmapLoadTask(OthersPersonCenterActivity activity, String url, String path, View view, String key, int size) {
        super(url, path, view, key, size);
        this.activity = activity;
    }

    @Override
    public Bitmap loadBitmap(String path, BitmapUtils bitmapUtils) {
        return bitmapUtils.decodeFileFixed(path, this.width);
    }
}
