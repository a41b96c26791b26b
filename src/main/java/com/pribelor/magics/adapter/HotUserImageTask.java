/*
 * Avatar request for HotUserListAdapter rows. The downloaded file is decoded at the request width,
 * which the adapter sets to its head size, and BitmapUtils then makes a circular version.
 */
package com.pribelor.magics.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.ImageRequest;

class HotUserImageTask extends ImageRequest {
    final HotUserListAdapter owner;

    HotUserImageTask(HotUserListAdapter adapter,
                     String key, String url, View view,
                     String fileName, int position) {
        super(key, url, view, fileName, position);
        owner = adapter;
    }

    @Override
    public Bitmap createBitmap(String path, BitmapUtils bitmapUtils) {
        return bitmapUtils.makeCircular(bitmapUtils.decodeFileFixed(path, width));
    }
}
