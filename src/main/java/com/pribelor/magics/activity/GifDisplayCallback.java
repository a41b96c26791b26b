/*
 * An image request that shows its decoded GIF drawable in the target view once the GIF is ready.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.dratatec.basic.util.ImageRequest;
import com.dratatec.basic.views.LMovieImageView;

import pl.droidsonroids.gif.GifDrawable;

class GifDisplayCallback extends ImageRequest {
    final GroupChatListActivity chatActivity;
    GifDisplayCallback(GroupChatListActivity loadingActivity,String name, String gifName, View target, String placeHolderName, int type) {
        super(name, gifName, target, placeHolderName, type);
        chatActivity = loadingActivity;
    }

    /**
     * The target is cast to LMovieImageView, so the view passed at construction must be of that
     * type or this throws ClassCastException.
     */
    @Override
    public void onGifReady(GifDrawable gifDrawable) {
        ((LMovieImageView) target).setImageDrawable(gifDrawable);
    }
}
