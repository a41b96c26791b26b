/*
 * Stand-in under the renamed (obfuscated) names of Universal-Image-Loader's listeners:
 * c_2.a = ImageLoadingListener, c_2.b = ImageLoadingListener with ImageLoadingProgressListener.
 * f_2 hands the real loader's calls on to them.
 */
package com.c.a.a.a.b;

import android.graphics.Bitmap;
import android.view.View;

public final class c_2 {
    private c_2() {
    }

    public interface a {
        void onLoadingStarted(String imageUri, View view);

        void onLoadingFailed(String imageUri, View view, b_2 failReason);

        void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

        void onLoadingCancelled(String imageUri, View view);
    }

    public interface b extends a {
        void onProgressUpdate(String imageUri, View view, int current, int total);
    }
}
