/*
 * Stand-in for the CGE image library (android-gpuimage-plus, org.wysaid.view) under a renamed (obfuscated) name: the take-picture callback; a null bitmap means the
 * picture could not be taken.
 */
package org.wysaid.view;

import android.graphics.Bitmap;

public interface n {
    void takePictureOK(Bitmap bitmap);
}
