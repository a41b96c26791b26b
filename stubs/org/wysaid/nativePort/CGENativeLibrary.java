/*
 * Stand-in for the CGE image library (android-gpuimage-plus, org.wysaid.nativePort.CGENativeLibrary), whose filters are native OpenGL code that cannot run here:
 * applying a filter leaves the picture as it is.
 */
package org.wysaid.nativePort;

import android.graphics.Bitmap;

public class CGENativeLibrary {
    private CGENativeLibrary() {
    }

    /** Would write the filtered picture back into the bitmap; here the bitmap keeps its picture. */
    public static void filterImage_MultipleEffectsWriteBack(Bitmap bitmap, String config, float intensity) {
    }
}
