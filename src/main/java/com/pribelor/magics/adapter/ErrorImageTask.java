/*
 * Image request that sets the download_error_image drawable on its target on every progress
 * callback; the target must be an ImageView, or the cast throws.
 */
package com.pribelor.magics.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.pribelor.magics.R;
import com.dratatec.basic.util.ImageRequest;

/**
 * 错误图片
 */
class ErrorImageTask extends ImageRequest {
    final Object adapter;

    ErrorImageTask(Object adapter, String filePath, String url, View target, String baseDir, int width) {
        super(filePath, url, target, baseDir, width);
        this.adapter = adapter;
    }

    @Override
    public void onProgress(Context context, int progress) {
        ((ImageView) target).setImageResource(R.drawable.download_error_image);
    }
}
