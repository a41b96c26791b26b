/*
 * Image request for the thumbnails in MyCircleMessageAdapter. Tall images get rounded corners when
 * decoded and are stretched to fill the view; other images are centered.
 */
package com.pribelor.magics.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.ImageRequest;

class MyCircleImageTask extends ImageRequest {
    final MyCircleMessageAdapter owner;

    MyCircleImageTask(MyCircleMessageAdapter owner, String key, String url, View target, String fileName, int index) {
        super(key, url, target, fileName, index);
        this.owner=owner;
    }

    @Override
    public Bitmap decodeBitmap(String file, BitmapUtils bitmapUtils) {
        Bitmap src=bitmapUtils.decodeFileFixed(file, width);
        if(src!=null){
            // A ratio above 1.6 triggers roundCorners with a fixed 4; for example, a 9:16 photo
            // gives 1.78. A square photo (1.0) stays as decoded.
            float scale=src.getHeight()*1.0f/src.getWidth();
            if(scale>1.6f){
                src=bitmapUtils.roundCorners(src, 4);
            }
        }
        return src;
    }
    @Override
    public void applyTo(Context context) {
        if(bitmap!=null){
            ImageView imageView=(ImageView)target;
            float scale=bitmap.getHeight()*1.0f/bitmap.getWidth();
            if(scale<=1.6f){
                imageView.setScaleType(ImageView.ScaleType.CENTER);
            }else{
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }
        // The base applyTo runs even when bitmap is null, so the base class decides what a failed
        // load shows.
        super.applyTo(context);
    }
}
