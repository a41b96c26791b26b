/*
 * Stand-in for the CGE image library's face tracker (android-gpuimage-plus,
 * org.wysaid.nativePort.CGEFaceTracker), whose landmark detection is native code that is not part
 * of this build: it finds no face, so detectFaceWithSimpleResult answers null, as the library does
 * for a picture without a face. Its simple result is the renamed d (left eye a, right eye b,
 * nose c, mouth d, jaw e).
 */
package org.wysaid.nativePort;

import android.graphics.Bitmap;

public class CGEFaceTracker {
    private CGEFaceTracker() {
    }

    public static CGEFaceTracker createFaceTracker() {
        return new CGEFaceTracker();
    }

    /** The five landmarks of the face found in the picture, or null when none is found. */
    public d detectFaceWithSimpleResult(Bitmap bitmap, boolean drawFeature) {
        return null;
    }

    public void release() {
    }
}
