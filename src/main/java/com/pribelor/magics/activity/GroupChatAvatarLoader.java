package com.pribelor.magics.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.ImageRequest;

/**
 * Avatar loader for the group chat screen. The bitmap is decoded at the target width and then cut
 * to the target height.
 */
class GroupChatAvatarLoader extends ImageRequest {
    final GroupChatListActivity chatActivity;
    GroupChatAvatarLoader(GroupChatListActivity loadingActivity,String resource, String resource1,
                          View imageview, String placehoderResource, int type) {
        super(resource, resource1, imageview, placehoderResource, type);
        chatActivity = loadingActivity;

    }

    @Override
    public Bitmap decodeBitmap(String filePath, BitmapUtils decoder) {
        // The file is decoded at the request's width. The height is fixed by the line below.
        Bitmap decoded = decoder.decodeFileFixed(filePath, width);
        //crop to the target height when it differs
        if (decoded.getHeight() != height) {
            // Keeps the top-left region, at most width x height. The result is also stored in the
            // inherited bitmap field.
            bitmap = Bitmap.createBitmap(decoded, 0, 0,
                    width, Math.min(height, decoded.getHeight()));
        } else {
            bitmap = decoded;
        }
        return bitmap;
    }

    @Override
    public void showResult() {
        // Hides the spinner only while the activity reports itself active.
        if(chatActivity.THIS_ACTIVITY_STATE){
            chatActivity.progressView.setVisibility(View.GONE);
        }

    }
}
