/*
 * Part of the stand-in for the CGE image library's camera views (org.wysaid.view.FilterGLSurfaceView
 * and o), which render the camera preview with OpenGL ES. Here they are plain surface views: they
 * open the device camera (org.wysaid.a.a) when resumed, run queued events on the main thread, set
 * the flash mode, switch cameras, and take a picture as a snapshot of what the view shows (a null
 * picture when the view has no size yet).
 */
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.util.List;

abstract class CameraSurfaceView extends SurfaceView {
    private final Handler main = new Handler(Looper.getMainLooper());
    int facing = Camera.CameraInfo.CAMERA_FACING_BACK;

    CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Runs the event on the main thread, where the stand-in does its drawing work. */
    public void queueEvent(Runnable event) {
        main.post(event);
    }

    public void onResume() {
        cameraOpened(org.wysaid.a.a.a().tryOpenCamera(facing));
    }

    public void onPause() {
    }

    void cameraOpened(boolean opened) {
    }

    void switchCamera() {
        facing = facing == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        org.wysaid.a.a holder = org.wysaid.a.a.a();
        if (holder.j() != null) {
            cameraOpened(holder.tryOpenCamera(facing));
        }
    }

    void setFlashMode(String mode) {
        Camera camera = org.wysaid.a.a.a().j();
        if (camera == null || mode == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> modes = parameters.getSupportedFlashModes();
            if (modes != null && modes.contains(mode)) {
                parameters.setFlashMode(mode);
                camera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            // the camera refused the setting; the flash stays as it was
        }
    }

    /** A picture of what the view shows now, or null when it has no size. */
    Bitmap snapshot() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
