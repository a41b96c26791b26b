/*
 * Avatar request for PublicCircleAdapter: it decodes the cached file at the request width, then
 * passes the result to makeCircular to crop it into a circle.
 */
package com.pribelor.magics.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.ImageRequest;

class PublicCircleAvatarTask extends ImageRequest {
    final PublicCircleAdapter adapter;

    PublicCircleAvatarTask(PublicCircleAdapter adapter, String key,
            String url, View imageView, int position) {
        super(key, url, imageView, position);
        this.adapter = adapter;
    }

    @Override
    public Bitmap decodeBitmap(String path, BitmapUtils bitmapUtils) {
        Bitmap bitmap = bitmapUtils.decodeFileFixed(path, width);
        return bitmapUtils.makeCircular(bitmap);
    }
}
