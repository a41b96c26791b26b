/*
 * Takes the bitmap passed to this task and runs the activity's face detection on it. If a face is
 * found, it samples two colours below the eyes, applies adjustments and sends message 10 to the
 * activity's securityHandler. Otherwise it applies a hue change and sends message 9. Nothing runs
 * unless the activity's THIS_ACTIVITY_STATE flag is set.
 */
package com.pribelor.magics.activity;

import android.graphics.Bitmap;

import com.dratatec.basic.util.Task;

class ArSceneBitmapCallback extends Task {
    final ArSceneEditActivity activity;

    ArSceneBitmapCallback(ArSceneEditActivity activity, Object... obj) {
        super(obj);
        this.activity = activity;
    }

    @Override
    public void execute(Object... obj) {
        if (activity.THIS_ACTIVITY_STATE) {
            // The first argument must be the Bitmap; a null array or a null first element does
            // nothing.
            if (obj != null && obj[0] != null) {
                Bitmap currentBitmap = (Bitmap) obj[0];
                //检测人脸
                activity.enabled = activity.detectFace(currentBitmap);
                if (activity.enabled) {
                    // The detectFace result is kept in activity.enabled. If the bitmap has been
                    // recycled in the meantime, no colours are sampled and no message is sent.
                    if (!currentBitmap.isRecycled()) {
                        // The two sample points lie half the eye distance to the left and right of
                        // midPoint and three quarters of it below. With midPoint (200, 300) and
                        // eyesDistance 80 they are (160, 360) and (240, 360).
                        activity.sampleColorA = activity.averageColor(currentBitmap,
                                (int) (activity.midPoint.x - activity.eyesDistance / 2f),
                                (int) (activity.midPoint.y + activity.eyesDistance * .75f));
                        activity.sampleColorB = activity.averageColor(currentBitmap,
                                (int) (activity.midPoint.x + activity.eyesDistance / 2f),
                                (int) (activity.midPoint.y + activity.eyesDistance * .75f));
                        activity.applyAdjustments(10);
                        activity.securityHandler.sendEmptyMessage(10);
                    }
                } else {
                    activity.applyHue();
                    activity.securityHandler.sendEmptyMessage(9);
                }
            }
        }
    }
}
