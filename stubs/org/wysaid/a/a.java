/*
 * Stand-in for the CGE image library (android-gpuimage-plus, org.wysaid) camera holder under a renamed (obfuscated) name: a() is the one instance, j() the open
 * android.hardware.Camera (null when none is open), f() stops and releases it. The camera views
 * open it when they resume.
 */
package org.wysaid.a;

import android.hardware.Camera;

public class a {
    private static a instance;

    private Camera camera;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;

    private a() {
    }

    public static synchronized a a() {
        if (instance == null) {
            instance = new a();
        }
        return instance;
    }

    /** Opens the camera facing that way (or the first camera); true when one is open. */
    public synchronized boolean tryOpenCamera(int facing) {
        if (camera != null && this.facing == facing) {
            return true;
        }
        f();
        this.facing = facing;
        try {
            int count = Camera.getNumberOfCameras();
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int id = 0; id < count && camera == null; id++) {
                Camera.getCameraInfo(id, info);
                if (info.facing == facing) {
                    camera = Camera.open(id);
                }
            }
            if (camera == null && count > 0) {
                camera = Camera.open(0);
            }
        } catch (RuntimeException e) {
            camera = null;
        }
        return camera != null;
    }

    public synchronized void f() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public synchronized Camera j() {
        return camera;
    }
}
