/*
 * Image request whose applyTo puts the loaded bitmap into the target view and then updates the
 * activity's photoAttacher, so the attacher works with the new image.
 */
package com.pribelor.magics.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.dratatec.basic.util.ImageRequest;

class ZoomImageTask extends ImageRequest {
    final OthersPersonCenterActivity activity;

    ZoomImageTask(OthersPersonCenterActivity activity, String url, String path, View view, String key, int size) {
        super(url, path, view, key, size);
        this.activity = activity;
    }

    @Override
    public void applyTo(Context context) {
        // Without a photoAttacher nothing is applied, so the bitmap is not shown. The target must
        // be an ImageView for the cast below.
        if (this.activity.photoAttacher != null) {
            ((ImageView) this.target).setImageBitmap(this.bitmap);
            this.activity.photoAttacher.update();
        }

    }
}
