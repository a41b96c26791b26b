/*
 * Image request for the joined-live grid: the downloaded file is decoded at the request's width
 * and then given rounded corners before display. It keeps a reference to the adapter that created
 * it.
 */
package com.pribelor.magics.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.ImageRequest;

class LiveJoinImageTask extends ImageRequest {

    final LiveMessageAdapter2 adapter;
    
    LiveJoinImageTask(LiveMessageAdapter2 adapter, String tag, String url, View target, String diskFileName, int extra) {
        super(tag, url, target, diskFileName, extra);
        this.adapter = adapter;
    }

    @Override
    public Bitmap decodeImage(String path, BitmapUtils builder) {
        Bitmap bitmap = builder.decodeFileFixed(path, width);
        return builder.roundCorners(bitmap, 4);
    }

}
