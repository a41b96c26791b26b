/*
 * Decodes activity-card images for GroupChatAdapter: the file is center-cropped to the request
 * width, then its corners are rounded using the adapter's spacing as the radius.
 */
package com.pribelor.magics.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.dratatec.basic.image.BitmapUtils;

class AcImageTask extends com.dratatec.basic.util.ImageRequest {
    final GroupChatAdapter adapter;

    AcImageTask(GroupChatAdapter adapter, String taskId, String key, View target, String cacheFileName, int position) {
        super(taskId, key, target, cacheFileName, position);
        this.adapter = adapter;
    }

    /**
     * Cropping runs before rounding, so the corners are cut on the already cropped bitmap.
     */
    @Override
    public Bitmap decodeBitmap(String path, BitmapUtils utils) {
        Bitmap bitmap = utils.decodeCenterCrop(path, width);
        bitmap = utils.roundCorners(bitmap, adapter.spacing);
        return bitmap;
    }
}
