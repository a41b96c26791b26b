/*
 * Image request that shows the decoded GifDrawable in its target once onGifReady fires; the target
 * must be an LMovieImageView for that cast to succeed.
 */
package com.pribelor.magics.adapter;

import android.view.View;

import com.dratatec.basic.util.ImageRequest;

import pl.droidsonroids.gif.GifDrawable;

import com.dratatec.basic.views.LMovieImageView;

/**
 * gif图片解码并显示在UI上任务
 */
class GifDisplayTask extends ImageRequest {
    final Object adapter;

    GifDisplayTask(Object adapter, String filePath, String url, View target, String baseDir, int width) {
        super(filePath, url, target, baseDir, width);
        this.adapter = adapter;
    }

    @Override
    public void onGifReady(GifDrawable drawable) {
        ((LMovieImageView) target).setImageDrawable(drawable);
    }
}
