/*
 * Delivers smile GIFs for GroupChatAdapter: instead of decoding a bitmap, it sets the ready
 * GifDrawable on its target view.
 */
package com.pribelor.magics.adapter;

import android.view.View;
import android.widget.ImageView;

import pl.droidsonroids.gif.GifDrawable;

class SmileGifTask extends com.dratatec.basic.util.ImageRequest {
    final GroupChatAdapter adapter;

    SmileGifTask(GroupChatAdapter adapter, String taskId, String key, View target, String cacheFileName, int position) {
        super(taskId, key, target, cacheFileName, position);
        this.adapter = adapter;
    }

    /**
     * The target must be an ImageView, as the one showSmile passes in.
     */
    @Override
    public void onGifReady(GifDrawable drawable) {
        ((ImageView) target).setImageDrawable(drawable);
    }
}
