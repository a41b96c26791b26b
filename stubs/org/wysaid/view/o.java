/*
 * Stand-in for a CGE image library camera view under a renamed (obfuscated) name
 * (org.wysaid.view.o), a recording, face-tracking GLSurfaceView in the library; here a plain
 * surface view (see CameraSurfaceView) that records and tracks nothing: ending a recording reports
 * at once, and the create callback hears whether the camera opened.
 */
package org.wysaid.view;

import android.content.Context;
import android.hardware.Camera;

public class o extends CameraSurfaceView {

    public interface OnCreateCallback {
        void createOver(boolean success);
    }

    public interface EndRecordingCallback {
        void endRecordingOK();
    }

    private OnCreateCallback onCreateCallback;
    private Object trackingProc;
    private boolean fitFullView;
    private int previewWidth;
    private int previewHeight;
    private int recordWidth;
    private int recordHeight;

    public o(Context context) {
        super(context, null);
    }

    public void setTrackingProc(Object proc) {
        trackingProc = proc;
    }

    public void setFitFullView(boolean fit) {
        fitFullView = fit;
    }

    public void setOnCreateCallback(OnCreateCallback callback) {
        onCreateCallback = callback;
    }

    /** Presets the camera: true for the back camera, false for the front one. */
    public void a(boolean backCamera) {
        facing = backCamera ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /** Sets the preview size. */
    public void a(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    /** Sets the recording size. */
    public void a(int width, int height, boolean recording) {
        recordWidth = width;
        recordHeight = height;
    }

    /** Sets the camera's flash mode. */
    public void a(String flashMode) {
        setFlashMode(flashMode);
    }

    /** Switches between the back and the front camera. */
    public void b() {
        switchCamera();
    }

    /** Ends the recording; nothing is recorded here, so the callback is told right away. */
    public void a(final EndRecordingCallback callback) {
        if (callback != null) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    callback.endRecordingOK();
                }
            });
        }
    }

    /** Releases the view's resources; the callback, if any, is told afterwards. */
    public void a(final l callback) {
        if (callback != null) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    callback.releaseOK();
                }
            });
        }
    }

    @Override
    void cameraOpened(final boolean opened) {
        final OnCreateCallback callback = onCreateCallback;
        if (callback != null) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    callback.createOver(opened);
                }
            });
        }
    }
}
