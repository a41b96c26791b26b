/*
 * Image request for subscribed-live covers: the file is decoded at the request's width and given
 * rounded corners. A failed decode returns null straight away, without attempting the rounding.
 */
package com.pribelor.magics.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.ImageRequest;

class SubscribeImageTask extends ImageRequest {

    final SubscribeLiveAdapter adapter;
    
    SubscribeImageTask(SubscribeLiveAdapter adapter, String tag, String url, View target, String diskFileName, int extra) {
        super(tag, url, target, diskFileName, extra);
        this.adapter = adapter;
    }

    @Override
    public Bitmap decodeImage(String path, BitmapUtils builder) {
        Bitmap bitmap = builder.decodeFileFixed(path, width);
        return bitmap != null ? builder.roundCorners(bitmap, 4) : null;
    }

}
