/*
 * Image request for the post thumbnail in praise rows. The file is decoded center-cropped at the
 * request's width. When loading fails, the target shows a small error drawable instead.
 */
package com.pribelor.magics.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.pribelor.magics.R;
import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.ImageRequest;

class PraiseImageTask extends ImageRequest {

    final PraiseAdapter adapter;
    
    PraiseImageTask(PraiseAdapter adapter, String tag, String url, View target, String diskFileName, int extra) {
        super(tag, url, target, diskFileName, extra);
        this.adapter = adapter;
    }

    @Override
    public Bitmap decodeImage(String path, BitmapUtils builder) {
        return builder.decodeCenterCrop(path, width);
    }

    @Override
    public void onError(Context context, int extra) {
        // The target must be an ImageView; the cast throws for any other view type.
        ImageView imageView = (ImageView) target;
        imageView.setImageResource(R.drawable.download_error_image_small);
    }

    
}
