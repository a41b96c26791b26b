/*
 * Decodes a group member's avatar at the request width, which GroupMembersAdapter sets to the slot
 * size, then makes it circular for the members grid.
 */
package com.pribelor.magics.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.dratatec.basic.image.BitmapUtils;

class MemberAvatarTask extends com.dratatec.basic.util.ImageRequest {
    final GroupMembersAdapter adapter;

    MemberAvatarTask(GroupMembersAdapter adapter, String taskId, String key, View target, String cacheFileName, int position) {
        super(taskId, key, target, cacheFileName, position);
        this.adapter = adapter;
    }

    @Override
    public Bitmap decodeBitmap(String path, BitmapUtils utils) {
        Bitmap bitmap = utils.decodeFileFixed(path, width);
        bitmap = utils.makeCircular(bitmap);
        return bitmap;
    }
}
