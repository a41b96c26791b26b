/*
 * Stand-in for a CGE image library camera view under a renamed (obfuscated) name
 * (org.wysaid.view.o), a recording, face-tracking GLSurfaceView in the library; here a plain
 * surface view (see CameraSurfaceView) that tracks and encodes nothing: the tracking proc (here the
 * sticker picture the face tracker would place) is drawn in the middle of the preview, so pictures
 * (takeShot) show it; a recording creates its file but writes no frames into it; ending a
 * recording reports at once, and the create callback hears whether the camera opened.
 */
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;

import java.io.File;
import java.io.IOException;

public class o extends CameraSurfaceView {

    public interface OnCreateCallback {
        void createOver(boolean success);
    }

    public interface EndRecordingCallback {
        void endRecordingOK();
    }

    public interface StartRecordingCallback {
        void startRecordingOver(boolean success);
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
        invalidate();
    }

    /** Takes a picture of the preview, then hands it to the callback (null when it has no size). */
    public void takeShot(final n callback) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                callback.takePictureOK(snapshot());
            }
        });
    }

    /** Starts recording into the file (created here, no frames are written); the callback hears whether it started. */
    public void startRecording(String path, final StartRecordingCallback callback) {
        boolean started;
        try {
            File file = new File(path);
            File dir = file.getParentFile();
            started = (dir == null || dir.isDirectory() || dir.mkdirs()) && (file.createNewFile() || file.isFile());
        } catch (IOException e) {
            started = false;
        }
        final boolean success = started;
        if (callback != null) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    callback.startRecordingOver(success);
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (trackingProc instanceof Bitmap) {
            Bitmap sticker = (Bitmap) trackingProc;
            canvas.drawBitmap(sticker, (getWidth() - sticker.getWidth()) / 2f, (getHeight() - sticker.getHeight()) / 2f, null);
        }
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

    /** Ends the recording; nothing is encoded here, so the callback is told right away. */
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
