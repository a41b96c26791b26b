/*
 * Image request whose decode step reads the file at the request's fixed width and passes that
 * bitmap through makeCircular, so the target receives a round image.
 */
package com.pribelor.magics.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.ImageRequest;

/**
 * 解码位图(圆形)任务
 */
class BitmapDecodeTask extends ImageRequest {
    final Object adapter;

    BitmapDecodeTask(Object adapter, String filePath, String url, View target, String baseDir, int width) {
        super(filePath, url, target, baseDir, width);
        this.adapter = adapter;
    }

    @Override
    public Bitmap decode(String config, BitmapUtils bitmapUtils) {
        return bitmapUtils.makeCircular(bitmapUtils.decodeFileFixed(config, width));
    }
}
