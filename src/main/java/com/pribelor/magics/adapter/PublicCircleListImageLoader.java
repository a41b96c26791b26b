/*
 * Post picture request for PublicCircleListAdapter. A height-to-width ratio above 1.6 means
 * rounded corners with radius 4 at decode and FIT_XY on display. At or below 1.6, the bitmap is
 * centered as decoded. A progress value of 404 puts the download error drawable on the view.
 */
package com.pribelor.magics.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.pribelor.magics.R;
import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.ImageRequest;

class PublicCircleListImageLoader extends ImageRequest {
    final PublicCircleListAdapter adapter;

    PublicCircleListImageLoader(PublicCircleListAdapter adapter, String key,
                                String url, View imageView, String thumbFileName, int postion) {
        super(key, url, imageView, thumbFileName, postion);
        this.adapter = adapter;
    }

    @Override
    public Bitmap decodeBitmap(String path, BitmapUtils bitmapUtils) {
        Bitmap bitmap = bitmapUtils.decodeFileFixed(path, width);
        // 300x500 is 1.67 and gets rounded corners; 300x480 is exactly 1.6 and does not.
        if (bitmap != null && (1.0f * bitmap.getHeight()) / bitmap.getWidth() > 1.6f) {
            bitmap = bitmapUtils.roundCorners(bitmap, 4);
        }
        return bitmap;
    }

    @Override
    public void applyTo(Context context) {
        super.applyTo(context);
        // When decoding produced no bitmap, the scale type is left as it was.
        if (bitmap != null) {
            boolean b = (1.0f * bitmap.getHeight()) / bitmap.getWidth() <= 1.6f;
            ((ImageView) target).setScaleType(b ? ImageView.ScaleType.CENTER
                    : ImageView.ScaleType.FIT_XY);
        }
    }

    @Override
    public void onProgress(Context context, int progress) {
        ImageView imageView = (ImageView) target;
        if (progress == 404) {
            // Any other progress value leaves the view unchanged.
            imageView.setImageResource(R.drawable.download_error_image);
        }
    }
}
