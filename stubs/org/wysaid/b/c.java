/*
 * Stand-in for the CGE image library (android-gpuimage-plus, org.wysaid) image utility under a renamed (obfuscated) name: a(bitmap) saves the picture as a JPEG file
 * in the external storage folder "libCGE" and returns its path.
 */
package org.wysaid.b;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class c {
    private c() {
    }

    public static String a(Bitmap bitmap) {
        File dir = new File(Environment.getExternalStorageDirectory(), "libCGE");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("cannot create " + dir);
        }
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot save " + file, e);
        }
        return file.getPath();
    }
}
