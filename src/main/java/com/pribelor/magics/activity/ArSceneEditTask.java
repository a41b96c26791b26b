/*
 * Hides part of the user photo around the detected face: a blur rectangle comes from the photo,
 * the face mid point and the eye distance, and the bitmap is blurred inside it. Both async
 * arguments are ignored and the result is always null.
 */
package com.pribelor.magics.activity;

import android.graphics.Rect;

import com.pribelor.magics.blur.FastBlur;
import com.dratatec.basic.AsyncCallback;

class ArSceneEditTask implements AsyncCallback {
    final ArSceneEditActivity activity;

    ArSceneEditTask(ArSceneEditActivity arSceneEditActivity) {
        this.activity = arSceneEditActivity;
    }

    @Override
    public Object async(int i, Object obj) {
        FastBlur fastBlur = new FastBlur();
        Rect blurRect = fastBlur.getBlurRect(this.activity.previewView.getUserPhoto(), this.activity.midPoint.x, this.activity.midPoint.y, this.activity.eyesDistance);
        // With no rectangle, no blur runs and faceScanned keeps its earlier value.
        if (blurRect == null) {
            return null;
        }
        fastBlur.blur(this.activity.previewView.getUserPhoto(), blurRect);
        // Set only after the blur call returns, so a true value means a rectangle was found and
        // blurred.
        this.activity.faceScanned = true;
        return null;
    }
}
