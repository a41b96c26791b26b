/*
 * Downloads an image for ArSceneSelectedActivity. Once the image arrives, the task marks it loaded
 * and opens the editor if the user asked to open it earlier. Showing the result and the failure
 * dialog are both skipped while THIS_ACTIVITY_STATE is false. On failure, a confirm dialog offers
 * a retry through ArDownloadRetryCallback.
 */
package com.pribelor.magics.activity;

import android.content.Context;
import android.view.View;

import com.dratatec.basic.dialog.DialogUtil;
import com.dratatec.basic.util.ImageRequest;
import com.dratatec.basic.views.LImageView;

class ArImageDownloadTask extends ImageRequest {
    final ArSceneSelectedActivity activity;

    ArImageDownloadTask(ArSceneSelectedActivity activity, String key, String url, View view, String name, int priority) {
        super(key, url, view, name, priority);
        this.activity = activity;
    }

    @Override
    public void showResult() {
        if (this.activity.THIS_ACTIVITY_STATE) {
            super.showResult();
            this.activity.arLoaded = true;
            // An open request made before loading finished is carried out now, with the
            // pendingPath saved at that time.
            if (this.activity.pendingOpen) {
                this.activity.openEditor(this.activity.pendingPath);
            }
        }
    }

    @Override
    public void applyTo(Context context) {
        // target must be an LImageView. A null bitmap leaves the view unchanged.
        if (this.bitmap != null) {
            ((LImageView) this.target).setBitmap(this.bitmap);
        }
    }

    @Override
    public void onLoadFailed(Context context, int code) {
        if (this.activity.THIS_ACTIVITY_STATE) {
            DialogUtil.showConfirm(context, "魔贴下载失败！", "点击确认重新下载！", new ArDownloadRetryCallback(this));
        }
    }
}
