/*
 * Cover request for SubscribeLiveListAdapter rows. The cached file is decoded at the request width
 * and then passed through BitmapUtils.roundCorners with 4 before it is displayed.
 */
package com.pribelor.magics.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.ImageRequest;

class LiveImageTask extends ImageRequest {
    final SubscribeLiveListAdapter owner;

    LiveImageTask(SubscribeLiveListAdapter adapter,
                  String key, String url, View view,
                  String fileName, int position) {
        super(key, url, view, fileName, position);
        owner = adapter;
    }

    @Override
    public Bitmap createBitmap(String path, BitmapUtils bitmapUtils) {
        return bitmapUtils.roundCorners(bitmapUtils.decodeFileFixed(path, this.width), 4);
    }
}
