/*
 * Decodes avatars for the home chat list at the request width and makes them circular; applyTo
 * adds nothing to the inherited behavior.
 */
package com.pribelor.magics.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.dratatec.basic.image.BitmapUtils;

class HomeAvatarTask extends com.dratatec.basic.util.ImageRequest {
    final HomeChatAdapter adapter;

    HomeAvatarTask(HomeChatAdapter adapter, String taskId, String key, View target, String cacheFileName, int position) {
        super(taskId, key, target, cacheFileName, position);
        this.adapter = adapter;
    }

    /**
     * The decoded bitmap is stored in the inherited bitmap field before being made circular.
     */
    @Override
    public Bitmap decodeBitmap(String path, BitmapUtils utils) {
        bitmap = utils.decodeFileFixed(path, width);
        return utils.makeCircular(bitmap);
    }

    @Override
    public void applyTo(Context context) {
        super.applyTo(context);
    }
}
