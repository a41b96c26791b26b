/*
 * Image request for a selected friend's avatar. loadBitmap decodes the file at the request's width
 * and then crops the image to a circle.
 */
package com.pribelor.magics.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.ImageRequest;

class AvatarImageTask extends ImageRequest {
    final FriendSelectionListener owner;

    AvatarImageTask(FriendSelectionListener owner, String key, String url, View view, String name, int priority) {
        super(key, url, view, name, priority);
        this.owner = owner;
    }

    @Override
    public Bitmap loadBitmap(String path, BitmapUtils utils) {
        this.bitmap = utils.decodeFileFixed(path, this.width);
        // bitmap keeps the circular image, and the same image is returned.
        return this.bitmap = utils.makeCircular(this.bitmap);
    }
}
