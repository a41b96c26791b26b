/*
 * Decodes plain chat pictures for GroupChatAdapter at the request width and rounds their corners
 * with the adapter's spacing, unlike AcImageTask, which center-crops first.
 */
package com.pribelor.magics.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.dratatec.basic.image.BitmapUtils;

class ChatImageTask extends com.dratatec.basic.util.ImageRequest {
    final GroupChatAdapter adapter;

    ChatImageTask(GroupChatAdapter adapter, String taskId, String key, View target, String cacheFileName, int position) {
        super(taskId, key, target, cacheFileName, position);
        this.adapter = adapter;
    }

    /**
     * The corner radius comes from the adapter's package-visible spacing field, which is 6 dp in
     * pixels.
     */
    @Override
    public Bitmap decodeBitmap(String path, BitmapUtils utils) {
        Bitmap bitmap = utils.decodeFileFixed(path, width);
        bitmap = utils.roundCorners(bitmap, adapter.spacing);
        return bitmap;
    }
}
