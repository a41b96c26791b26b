/*
 * Stand-in for the CGE image library's filter camera view (org.wysaid.view.FilterGLSurfaceView), a
 * GLSurfaceView in the library; here a plain surface view (see CameraSurfaceView). Its pictures get
 * the filter config, which leaves them as they are (CGENativeLibrary).
 */
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.AttributeSet;

import com.pribelor.magics.camera.ICallback;

import org.wysaid.nativePort.CGEFrameRecorder;
import org.wysaid.nativePort.CGENativeLibrary;

public class FilterGLSurfaceView extends CameraSurfaceView {
    private final CGEFrameRecorder recorder = new CGEFrameRecorder();
    private ICallback callback;
    private int pictureWidth;
    private int pictureHeight;

    public FilterGLSurfaceView(Context context) {
        super(context, null);
    }

    public FilterGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

    public CGEFrameRecorder getRecorder() {
        return recorder;
    }

    /** Sets the size of the pictures to take. */
    public void a(int width, int height) {
        pictureWidth = width;
        pictureHeight = height;
    }

    /** Sets the camera's flash mode ("on", "off", ...). */
    public void a(String flashMode) {
        setFlashMode(flashMode);
    }

    /** Switches between the back and the front camera. */
    public void a() {
        switchCamera();
    }

    /** Takes a picture with the filter config applied, then hands it to the callback. */
    public void a(final n callback, final Camera.ShutterCallback shutter, final String config,
                  final float intensity, boolean mirror) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (shutter != null) {
                    shutter.onShutter();
                }
                Bitmap picture = snapshot();
                if (picture != null && config != null) {
                    CGENativeLibrary.filterImage_MultipleEffectsWriteBack(picture, config, intensity);
                }
                callback.takePictureOK(picture);
            }
        });
    }

    /** Takes a picture of the current preview, then hands it to the callback. */
    public void a(final n callback, boolean noMask) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                callback.takePictureOK(snapshot());
            }
        });
    }

    /** Releases the view's resources; the callback, if any, is told afterwards. */
    public void a(final m callback) {
        if (callback != null) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    callback.releaseOK();
                }
            });
        }
    }
}
