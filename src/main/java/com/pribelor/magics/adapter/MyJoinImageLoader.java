/*
 * Image request for MyJoinAdapter tiles that treats tall pictures differently. decodeBitmap and
 * applyTo use the same height-to-width test against 1.6. A bitmap that gets rounded corners is
 * also shown with FIT_XY, and every other bitmap is shown with CENTER.
 */
package com.pribelor.magics.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.ImageRequest;

class MyJoinImageLoader extends ImageRequest {
    final MyJoinAdapter adapter;

    MyJoinImageLoader(MyJoinAdapter adapter, String key, String url,
            View imageView, String thumbFileName, int position) {
        super(key, url, imageView, thumbFileName, position);
        this.adapter = adapter;
    }

    @Override
    public Bitmap decodeBitmap(String path, BitmapUtils bitmapUtils) {
        Bitmap bitmap = bitmapUtils.decodeFileFixed(path, width);
        // For example, 300x600 gives 2.0, which is above 1.6, so the corners are rounded. 300x400
        // gives 1.33 and is returned as decoded.
        if (bitmap != null && (1.0f * bitmap.getHeight()) / bitmap.getWidth() > 1.6f) {
            bitmap = bitmapUtils.roundCorners(bitmap, 4);
        }
        return bitmap;
    }

    @Override
    public void applyTo(Context context) {
        // The superclass applies the bitmap first, and then the scale type is chosen from that
        // same bitmap.
        super.applyTo(context);
        if (bitmap != null) {
            boolean b = (1.0f * bitmap.getHeight()) / bitmap.getWidth() <= 1.6f;
            ((ImageView) target).setScaleType(b ? ImageView.ScaleType.CENTER
                    : ImageView.ScaleType.FIT_XY);
        }
    }
}
