/*
 * Runs a full-screen camera screen that shows a filtered preview in a GL surface view, takes a
 * photo from the shutter button or a volume key, crops it to the screen's aspect ratio, saves it,
 * and returns its URI as the activity result before closing with a custom animation. onCreate
 * measures the display into static fields that changePic later reads, wires the buttons and loads
 * sizes from the "config" preferences. The surface view's callback moves the vertical seek bar,
 * whose progress is passed to the GL thread. changeZoom and setCameraZoom share three fields
 * guarded by the activity's monitor, so one worker thread applies camera zoom at a time. Helpers
 * write JPEGs to a file, a content URI or the media store album.
 */
package com.pribelor.magics.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import com.pribelor.magics.R;

import org.wysaid.a.a;
import org.wysaid.b.c;
import org.wysaid.view.FilterGLSurfaceView;
import org.wysaid.view.m;
import org.wysaid.view.n;

public class CameraActivity extends Activity implements OnCameraStatusListener{

    public static final String LOG_TAG = "CAMERA_LOG";

    /**
     * A Button that carries a filter configuration string. mFilterSwitchListener casts the clicked
     * view to this type and copies the string into mCurrentConfig, so that listener must only be
     * set on MyButtons.
     */
    public class MyButtons extends Button {
        public String filterConfig;

        public MyButtons(Context context, String fc) {
            super(context);
            filterConfig = fc;
        }
    }

    private static final double AA = 0.8920503139863442;
    private static final double BB = 0.4273850606684438;

    private static final String CGE_FILTER1 = "@curve R(0, 0)(71, 65)(194, 204)(255, 255)G(0, 0)(63, 63)(183, 183)(255, 255)B(0, 0)(74, 55)(81, 70)(189, 184)(255, 255)RGB(0, 0)(49, 52)(125, 162)(255, 255) @curve R(0, 0)(176, 162)(255, 255)G(0, 0)(90, 71)(197, 202)(255, 255)B(0, 0)(186, 191)(255, 255) @curve R(0, 0)(95, 62)(172, 189)(255, 255)G(0, 0)(62, 49)(89, 92)(95, 100)(186, 189)(255, 255)B(0, 0)(157, 145)(255, 255) @adjust shadowhighlight 39 -64 @adjust contrast 0.96 @curve RGB(0, 0)(89, 81)(165, 140)(211, 194)(255, 255)";
    private static final String CGE_FILTER2 = "@curve R(0, 0)(55, 46)(199, 207)(255, 255)G(0, 0)(82, 76)(202, 196)(255, 255)B(0, 0)(70, 81)(194, 194)(255, 255)RGB(0, 0)(63, 94)(172, 219)(255, 255) @adjust colorbalance -0.2 -0.1 -0.14 @adjust level 0 0.92 1.04 @vignette 0.29 0.92 @adjust hsl 0 -0.17 0 @adjust whitebalance 0.11 0.99";
    private static final String CGE_FILTER3 = "@curve R(0, 0)(210, 208)(255, 255)B(0, 0)(68, 90)(175, 194)(255, 255)RGB(0, 0)(46, 60)(160, 202)(255, 255) @vigblend mix 0 0 0 255 100 0.49 0.66 0.5 0.5 3 @adjust colorbalance -0.01 0 -0.04 @adjust shadowhighlight -1 -41 @vigblend multiply 0 0 0 255 100 0.62 0.91 0.5 0.5 3 @selcolor yellow(-17, 0, 0, 0) @vignette 0.36 1 @selcolor green(-3, 0, -9, 0) blue(11, 0, 0, 0) cyan(0, 16, 0, 0)";
    private static final String CGE_FILTER4 = "@curve R(0, 0)(54, 49)(86, 89)(191, 194)(255, 255)G(0, 0)(60, 58)(121, 124)(204, 197)(255, 255)B(0, 0)(68, 68)(213, 200)(255, 255)RGB(0, 0)(65, 94)(175, 216)(255, 255) @adjust saturation 0.89 @adjust shadowhighlight -6 -41 @adjust colorbalance 0.08 -0.01 -0.13 @adjust saturation 0.86 @vignette 0.38 0.99 @adjust brightness 0.08 @adjust contrast 0.97";
    private static final String CGE_FILTER5 = "@adjust monochrome 0 0 0 0 0 0 @adjust contrast 1.12 @adjust brightness 0.15 @adjust exposure -0.26 @adjust shadowhighlight 1 -45";

    private static final String CGE_FILTER10 = "@beautify bilateral 14 3.7 1 @style haze -0.5 -0.5 1 1 1 @curve RGB(0, 0)(94, 20)(160, 168)(255, 255) @curve R(0, 0)(129, 119)(255, 255)B(0, 0)(135, 151)(255, 255)RGB(0, 0)(146, 116)(255, 255)";
    /**
     * The order here differs from the declaration order: index 0 is CGE_FILTER10, so
     * effectConfigs[2], used as the starting config below, is CGE_FILTER2.
     */
    private static final String[] effectConfigs = {CGE_FILTER10, CGE_FILTER1, CGE_FILTER2, CGE_FILTER3, CGE_FILTER4, CGE_FILTER5};

    /**
     * Passed to every capture call, so a filter button only affects photos taken after it is
     * pressed.
     */
    String mCurrentConfig = effectConfigs[2];

    FilterGLSurfaceView mGLSurfaceView;

    VerticalSeekBar mSeekBar;
    
    private ImageView mTakePicBtn;

    /**
     * Scales the bitmap until it covers the target size, then crops the centre to exactly that
     * size. The target is the real display size, but below API 19, when the default display height
     * differs from the real height, the default display size is used instead. Example: target
     * 1080x1920 (aspect 0.5625) and bitmap 1440x1920 (aspect 0.75) gives tarAspect < curAspect, so
     * the height is matched with scale 1.0, dx = (1440 - 1080) / 2 = 180, and the result is the
     * 1080x1920 region starting at x 180.
     */
    final Bitmap changePic(Bitmap bmp) {
        Matrix matrix = new Matrix();
        int width = realWidth, height = realHeight;
        if (Build.VERSION.SDK_INT < 19 && displayHeight != realHeight) {
            width = displayWidth;
            height = displayHeight;
        }
        float tarAspect = width / (float) height;
        float curAspect = bmp.getWidth() / (float) (bmp.getHeight());
        float scaleFactor;
        int dx = 0, dy = 0;
        // If the target is relatively wider, or the aspects are equal, the width is matched and
        // the scaled height overflows, so the crop offset is vertical. Otherwise the height is
        // matched and the offset is horizontal.
        if (tarAspect >= curAspect) {
            //宽度匹配
            scaleFactor = width / (float) bmp.getWidth();
            // Half the overflow centres the crop. The int cast truncates, so an odd overflow
            // leaves one extra pixel on the far side.
            dy = (int) (bmp.getHeight() * scaleFactor - height) / 2;
        } else {
            //高度匹配
            scaleFactor = height / (float) bmp.getHeight();
            dx = (int) (bmp.getWidth() * scaleFactor - width) / 2;
        }

        matrix.postScale(scaleFactor, scaleFactor);
        // The first createBitmap applies the scale with filtering. The second cuts the width x
        // height window at (dx, dy). That window fits because the matched side equals the target
        // exactly and the other side is at least as large.
        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        bmp = Bitmap.createBitmap(bmp, dx, dy, width, height);
        return bmp;
    }

    /**
     * overridePendingTransition is called right after finish so that its animations apply to this
     * exit.
     */
    final void finishAnim() {
        CameraActivity.this.finish();
        overridePendingTransition(R.anim.camera_finish_anim_in, R.anim.camera_finish_anim_out);
    }

    /**
     * These are static, so the sizes from the latest onCreate are shared by every instance.
     * realWidth and realHeight hold the real display size, and displayWidth and displayHeight hold
     * the default display size.
     */
    public static int realWidth = 0, realHeight = 0;
    /**
     * Both are set in onCreate from the window manager's default display, after getDpi. changePic
     * compares displayHeight with realHeight on older API levels.
     */
    public static int displayWidth = 0, displayHeight = 0;
    /**
     * In onCreate both start at two-fifths of the display width and are then replaced by any
     * values stored in preferences. For example, a 1080-pixel-wide display gives 432 by 432.
     */
    public static int defaultGeminiW = 0, defaultGeminiH = 0;
    /**
     * Flipped on every shutter-button press that passes the double-click check.
     */
    public static boolean isFirstTake = true;
    /**
     * onDestroy clears this only while it still points to the instance being destroyed, so an
     * older instance cannot clear a newer one.
     */
    public static CameraActivity mCurrentInstance = null;
    public static final int mMAXZoomValue = 100;

    /**
     * Calls Display.getRealMetrics by reflection to get the full display size, including the
     * system bars. If the call fails, realWidth and realHeight keep their previous values, which
     * are 0 on the first launch.
     */
    private void getDpi() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        Class c;
        try {
            // Display.getRealMetrics exists from API 17, so on older platforms this lookup throws
            // and the catch below leaves the sizes unchanged.
            c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);

            realWidth = dm.widthPixels;
            realHeight = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static CameraActivity getInstance() {
        return mCurrentInstance;
    }

    /**
     * Facing and orientation of each camera of the device and the window size; no camera is
     * opened (cameraId -1).
     */
    public static CamInfo initCameras(Context context) {
        // The params array has one entry per camera, indexed by camera id, and is empty on a
        // device with no cameras.
        CamInfo info = new CamInfo();
        info.cameraId = -1;
        int count = Camera.getNumberOfCameras();
        info.params = new CamParam[count];
        for (int i = 0; i < count; i++) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfo);
            CamParam param = new CamParam();
            param.facing = cameraInfo.facing;
            param.orientation = cameraInfo.orientation;
            info.params[i] = param;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        info.winWidth = dm.widthPixels;
        info.winHeight = dm.heightPixels;
        return info;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        Log.e("SURFACE","Activity onTouch()");

        return true;
    }

    float x_down = 0.0f;
    float y_down = 0.0f;


    private SeekBar.OnSeekBarChangeListener verticalSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener(){

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Log.d(LOG_TAG, "Vertical SeekBar --> onProgressChanged");
            final float f = 1.0f - progress / 100.0f;
            Log.i("SURFACE","SEEK    "+Float.toString(f));
            mGLSurfaceView.queueEvent(new Runnable() {
                public void run() {
                    mGLSurfaceView.getRecorder().a(f,-f);
                }
            });
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

    };
    
    private View.OnClickListener mFilterSwitchListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Throws ClassCastException if this listener is set on any view other than MyButtons.
            MyButtons myBtn = (MyButtons)v;
            mCurrentConfig = myBtn.filterConfig;

        }

    };
    
    /**
     * misSettingZoom is true while a zoom worker runs, mshouldReset says a newer request is
     * waiting, and mcurrentZoom holds the latest requested step. changeZoom and setCameraZoom read
     * and write all three only inside synchronized (this).
     */
    boolean misSettingZoom = false;
    boolean mshouldReset = false;
    int mcurrentZoom = 1;

    /**
     * Seek bar progress, moved in steps of 5 by the surface view callback. It starts at 10.
     */
    public int mCurZoomValue = 10;
    public boolean geminiOn = true;
    private ImageView btnClose = null;
    private ImageView btnGemini = null;
    private SharedPreferences sharedPreferences = null;
    private SharedPreferences.Editor editor = null;

    /**
     * Stores the floor of f as the requested step (2.7 becomes 2, -0.5 becomes -1) and flags a
     * reset. A new worker thread starts only if none was running when the flag was read; otherwise
     * the running worker's loop picks up the new value.
     */
    public void changeZoom(float f) {
        boolean temp;
        synchronized (this) {
           temp = misSettingZoom;
            mcurrentZoom = (int)Math.floor(f);
            mshouldReset = true;
        }
        if(!temp) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    setCameraZoom();
                }
            }).start();
        }
    }
    /**
     * Set when a volume-key capture starts, so that repeated key presses do not start another
     * capture.
     */
    private boolean isTaking = false; //Triggered by Volume Button
    public int takeStep = 0;
    /**
     * Toggled by each press of the switch-camera button. It starts false, so the first press hides
     * the flash button and the next press shows it again.
     */
    public boolean bIsFacing = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_demo);


        mTakePicBtn = (ImageView)findViewById(R.id.takeShotBtn);


        mGLSurfaceView = (FilterGLSurfaceView) findViewById(R.id.myGLSurfaceView);


        // A value of 10 or more raises mCurZoomValue by 5 while it is below 100, so 95 becomes 100
        // and it stops there. A negative value lowers it by 5 while it is at least 15, so it never
        // drops below 10. Values from 0 to just under 10 leave it unchanged. setProgress then
        // calls the seek bar listener whenever the progress actually changes.
        mGLSurfaceView.setCallback(new ICallback() {
            @Override
            public void func(Object obj, float value) {
                Log.i("SURFACE", "onTouch" + Double.toString(value));
                if(value>=10.0f&&mCurZoomValue<100) {
                    mCurZoomValue += 5;
                }
                else if(value<0.0f&&mCurZoomValue>=15) {
                     mCurZoomValue -= 5;
                }
                mSeekBar.setProgress(mCurZoomValue);
            }
        });


        mSeekBar = (VerticalSeekBar) findViewById(R.id.seekBar);
        mSeekBar.setOnSeekBarChangeListener(verticalSeekBarChangeListener);

        // This must run before the layout params and the view size are set, because both read
        // realWidth and realHeight.
        getDpi();

        ViewGroup.LayoutParams layoutParams = mGLSurfaceView.getLayoutParams();
        layoutParams.width = realWidth;
        layoutParams.height = realHeight;

        mGLSurfaceView.a(realWidth, realHeight);

        mGLSurfaceView.setZOrderOnTop(false);
        mGLSurfaceView.setZOrderMediaOverlay(true);



        WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Display.getWidth and getHeight give the area available to the app, which can be smaller
        // than the real size when system bars take space.
        displayWidth = mWindowManager.getDefaultDisplay().getWidth();
        displayHeight = mWindowManager.getDefaultDisplay().getHeight();

        defaultGeminiW = displayWidth * 2 / 5;
        defaultGeminiH = defaultGeminiW;

        sharedPreferences = CameraActivity.this.getSharedPreferences("config", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        defaultGeminiW = sharedPreferences.getInt("defaultGeminiW", displayWidth * 2 / 5);
        defaultGeminiH = sharedPreferences.getInt("defaultGeminiH", displayWidth * 2 / 5);

        int x = realWidth / 2, y = realHeight / 2 + 60;

        mTakePicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(LOG_TAG,"Taking Picture...");
                // If CommonUtils.isFastDoubleClick reports a rapid repeat, a processing toast is
                // shown and no capture starts.
                if (CommonUtils.isFastDoubleClick()) {
                    Toast.makeText(CameraActivity.this, R.string.camera_processingdata, Toast.LENGTH_SHORT).show();
                } else {

                    isFirstTake = !isFirstTake;


                    // Two calls are made in this order: first one whose callback ignores its
                    // bitmap, passing mCurrentConfig, then one whose callback handles the result.
                    mGLSurfaceView.a(new n() {
                        @Override
                        public void takePictureOK(final Bitmap bmp) {
                        }
                    }, null, mCurrentConfig, 1.0f, true);

                    mGLSurfaceView.a(new n() {
                        @Override
                        public void takePictureOK(final Bitmap bmp) {
                            // The cropped bitmap is saved through c.a, which returns the path. If
                            // that throws, the result is cancelled, a toast is shown and the
                            // activity finishes. outputFile has just been assigned here, so the
                            // URI always comes from the file. It is sent both as data and as
                            // EXTRA_OUTPUT, with mediaFlag set to false.
                            if (bmp != null) {
                                Bitmap tmp = changePic(bmp);
                                try {
                                    outputFilePath = c.a(tmp);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Intent ii = getIntent();
                                    setResult(RESULT_CANCELED, ii);
                                    Toast.makeText(CameraActivity.this, R.string.camera_takepicfailed, Toast.LENGTH_SHORT).show();
                                    finishAnim();
                                    return;
                                }
                                outputFile = new File(outputFilePath);
                                Intent ii = new Intent();
                                Uri uri = outputFile != null ? Uri.fromFile(outputFile) : outputUri;
                                ii.setData(uri);
                                ii.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                ii.putExtra("mediaFlag", false);
                                setResult(RESULT_OK, ii);
                                // tmp is recycled only after c.a has returned its path.
                                tmp.recycle();
                                finishAnim();
                            } else {
                                // A null bitmap is only logged, and the activity stays open.
                                Log.e(LOG_TAG, "Take picture failed!");
                            }
                        }
                    }, false);
                }

                }
            });


        CameraActivity.mCurrentInstance = this;
        // btnSwitchCamera and btnSwitch below both look up switchCameraBtn. A view keeps only its
        // last click listener, so the listener set on btnSwitch is the one that runs.
        ImageView btnSwitchCamera = (ImageView) findViewById(R.id.switchCameraBtn);
        btnSwitchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGLSurfaceView.a();
            }
        });


        btnClose = (ImageView) findViewById(R.id.btnclose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns RESULT_CANCELED, with the launching intent as the result data.
                Intent ii = getIntent();
                setResult(RESULT_CANCELED, ii);
                finishAnim();
            }
        });

        btnFlash = (ImageView) findViewById(R.id.btnFlash);
        btnFlash.setOnClickListener(new View.OnClickListener() {

            // index cycles 0, 1, 0, and so on, so presses alternate between "on" and "off". It
            // wraps with modulo after each press.
            int index = 0;
            String strlist[] = new String[]
                            {
                                    "on", "off"
                             };

            @Override
            public void onClick(View v) {
                // The mode is passed to the view first, and then the button image is set to match
                // that mode.
                mGLSurfaceView.a(strlist[index]);
                String flashMode = strlist[index];
                if (flashMode.compareTo("auto") == 0) {

                } else if (flashMode.compareTo("on") == 0) {
                    btnFlash.setBackgroundResource(R.mipmap.aa_camera_flash_on_visual_button);
                } else if (flashMode.compareTo("off") == 0) {
                    btnFlash.setBackgroundResource(R.mipmap.aa_camera_flash_off_visual_button);
                } else if (flashMode.compareTo("torch") == 0) {

                }
                index++;
                index %= strlist.length;
            }
        });

        btnSwitch = (ImageView) findViewById(R.id.switchCameraBtn);

        btnSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGLSurfaceView.a();

                // The flash button becomes visible only when bIsFacing was true before this press.
                if( bIsFacing )
                {
                    btnFlash.setVisibility(View.VISIBLE);
                }
                else
                {
                    btnFlash.setVisibility(View.INVISIBLE);
                }

                bIsFacing = !bIsFacing;
            }
        });



        btnGemini = (ImageView) findViewById(R.id.btnGenimi);
        // The button starts hidden, and its click listener does nothing.
        btnGemini.setVisibility(View.INVISIBLE);

        btnGemini.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


    }//ONCREATE



    /**
     * Built once, when the class loads, from the external storage directory.
     */
    public static final String MEDIAPATH = Environment.getExternalStorageDirectory() + File.separator + "source.mp4";



    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the Timer ends its background thread. A cancelled Timer cannot schedule tasks
        // again, and each new instance creates its own.
        timer.cancel();
        if (mCurrentInstance == this) {
            mCurrentInstance = null;
        }
    }


    public static final Uri IMAGE_URI = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    File outputFile;
    Uri outputUri;

    /**
     * Places the view with RelativeLayout margins, so the view must have
     * RelativeLayout.LayoutParams or the cast throws. A scale of 0 hides the view. Any other scale
     * shows it and, only when setAlpha has been resolved, passes the scale to setAlpha by
     * reflection, ignoring any errors.
     */
    private void moveTo(View view, float x, float y, float scale) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
        params.leftMargin = (int)x;
        params.topMargin = (int)y;
        view.setLayoutParams(params);
        if (scale == 0.0f) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
            if (setAlpha != null) {
                try {
                    setAlpha.invoke(view, scale);
                } catch (Exception e) {}
            }
        }
    }

    boolean isFocusing = true;
    ImageView focusView = null;

    // Hides the focus indicator on the UI thread.
    class RemoveFocusTask extends  TimerTask {

        @Override
        public void run() {
            // A TimerTask runs on the Timer's own thread, so the change to the view is posted to
            // the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    isFocusing = false;
                    focusView.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    private ImageView takepic = null;
    private ImageView picok = null;
    ImageView btnFlash = null;
    private ImageView btnSwitch = null;
    private ImageView btnTakeagain = null;

    /**
     * Holds the path returned by c.a after a capture.
     */
    public String outputFilePath = "";

    private Method setAlpha = null;

    private Timer timer = new Timer();
    private RemoveFocusTask timerTask = new RemoveFocusTask();


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (CommonUtils.isFastDoubleClick()) {
            Toast.makeText(CameraActivity.this, R.string.camera_processingdata, Toast.LENGTH_SHORT).show();
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finishAnim();
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

            try {
                // isTaking blocks repeated volume-key captures. It is cleared in
                // onCameraStopped and when a capture returns no bitmap.
                if(!isTaking)
                {
                    isTaking = true;
                    mGLSurfaceView.a(new n() {
                        @Override
                        public void takePictureOK(final Bitmap b) {
                            final Bitmap bmp = b;
                            if (bmp != null) {
                                Bitmap tmp = changePic(bmp);
                                try {
                                    outputFilePath = c.a(tmp);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Intent ii = getIntent();
                                    setResult(RESULT_CANCELED, ii);
                                    Toast.makeText(CameraActivity.this, R.string.camera_takepicfailed, Toast.LENGTH_SHORT).show();
                                    finishAnim();
                                    return;
                                }
                                outputFile = new File(outputFilePath);
                                Intent ii = new Intent();
                                Uri uri = outputFile != null ? Uri.fromFile(outputFile) : outputUri;
                                ii.setData(uri);
                                ii.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                ii.putExtra("mediaFlag", false);
                                setResult(RESULT_OK, ii);
                                tmp.recycle();
                                finishAnim();
                            } else {
                                Log.e(LOG_TAG, "Take picture failed!");
                                // isTaking is cleared only here and in onCameraStopped. On success
                                // the activity finishes instead.
                                isTaking = false;
                            }
                        }
                    }, null,mCurrentConfig,1.0f,true);

                }

                return true;
            } catch (Exception e) {
                e.printStackTrace();
                finishAnim();
            }

        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Writes a full-quality JPEG through a file descriptor opened for writing on the URI. An error
     * in opening the target or compressing into it is printed and thrown on, so the caller does
     * not report success.
     */
    public static void saveJpeg(Context context, Bitmap bmp, Uri fileUri) {
        ParcelFileDescriptor fd = null;
        OutputStream output = null;
        try {
            fd = context.getContentResolver().openFileDescriptor(fileUri, "w");
            // The finally block closes the buffered stream before the descriptor. That way the
            // buffered bytes are flushed into the descriptor while it is still open.
            output = new BufferedOutputStream(new FileOutputStream(fd.getFileDescriptor()));
            if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, output)) throw new IOException("JPEG not written");
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            try {
                if (output != null) output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (fd != null) fd.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates any missing parent directories, without checking the result of mkdirs. A failure
     * then shows up when the stream is opened. That error, like a null parent for a bare file
     * name, is thrown inside the try and rethrown as a RuntimeException.
     */
    public static void saveJpeg(Bitmap bmp, File imageFile) {
        OutputStream output = null;
        try {
            if (!imageFile.getParentFile().exists()) {
                imageFile.getParentFile().mkdirs();
            }

            output = new BufferedOutputStream(new FileOutputStream(imageFile));
            if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, output)) throw new IOException("JPEG not written");
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            try {
                if (output != null) output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The target is chosen in this order: outputFile, then outputUri, then a new album entry whose
     * file becomes outputFile. The bitmap is recycled after a save that succeeds, so callers must
     * not use it again; a failed save throws.
     */
    private void savePic(Bitmap bmp) {
        // If the save throws, the recycle call below is skipped and the exception reaches the
        // caller.
        if (outputFile != null) {
            saveJpeg(bmp, outputFile);
        } else if (outputUri != null) {
            saveJpeg(this, bmp, outputUri);
        } else {
            outputFile = saveToAlbum(this, bmp);
        }
        bmp.recycle();
    }

    /**
     * Decodes the file at full size, inserts it into the album, then recycles the bitmap it
     * decoded itself.
     */
    public static File saveToAlbum(Context context, String path) {
        Bitmap bmp = BitmapFactory.decodeFile(path);
        File dstFile = saveToAlbum(context, bmp);
        bmp.recycle();
        return dstFile;
    }

    public static File saveToAlbum(Context context, Bitmap bmp) {
        // The URL string returned for the new media store row is resolved to a local File by
        // uriToFile, which reads its DATA column.
        String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bmp, "", "");
        return uriToFile(context, Uri.parse(url));
    }

    @Override
    public void onAutoFocus(boolean success) {
        isFocusing = false;
        focusView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCameraStopped(byte[] data) {
        Uri uri;
        try {
            final Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
            Bitmap tmp = changePic(bmp);
            bmp.recycle();
            try {
                savePic(tmp);
            } catch (Exception e) {
                e.printStackTrace();
                setResult(RESULT_CANCELED, getIntent());
                Toast.makeText(CameraActivity.this, R.string.camera_takepicfailed, Toast.LENGTH_SHORT).show();
                finishAnim();
                return;
            }
            isTaking = false;
            Intent intent = new Intent();
            // savePic may have set outputFile from saveToAlbum. When outputUri was the target,
            // outputFile stays null, so the URI is used instead.
            uri = outputFile != null ? Uri.fromFile(outputFile) : outputUri;
            intent.setData(uri);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.putExtra("mediaFlag", false);
            setResult(RESULT_OK, intent);
            finishAnim();
        } catch (Exception e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED, getIntent());
            Toast.makeText(CameraActivity.this, R.string.camera_takepicfailed, Toast.LENGTH_SHORT).show();
            finishAnim();
        }
    }

    /**
     * Returns at once, without touching misSettingZoom, when the camera does not support zoom.
     * Each loop pass takes the latest step and clears mshouldReset under the lock. It converts the
     * camera's current zoom index to a percentage, adds the step, clamps the sum to 0-100 and
     * converts it back. Example: max 30, current 15 (50%) and step 2 give 52%, and (int)(0.52 *
     * 30) is 15, so a small step can leave the index unchanged.
     */
    void setCameraZoom() {
        a dev = a.a();
        if(!dev.j().getParameters().isZoomSupported()) return;
        synchronized (this) {
            misSettingZoom = true;
        }
        while (mshouldReset) {
            Camera.Parameters parameters = dev.j().getParameters();
            double tmpcurrentZoom;
            synchronized (this) {
                tmpcurrentZoom = mcurrentZoom;
                mshouldReset = false;
            }
            // Zooming out while already at zero has nothing to change, so this step is
            // skipped.
            if (tmpcurrentZoom < 0 && parameters.getZoom() == 0) {
                // mshouldReset was just cleared, so the loop ends here unless a newer request has
                // arrived.
                continue;
            } else {
                // The float cast makes the division fractional; integer division would give 0 for
                // any zoom below the maximum.
                tmpcurrentZoom += (float)parameters.getZoom() / parameters.getMaxZoom() * 100f;
            }
            if (tmpcurrentZoom < 0) {
                tmpcurrentZoom = 0;
            } else if (tmpcurrentZoom > 100) {
                tmpcurrentZoom = 100;
            }
            parameters.setZoom((int) (tmpcurrentZoom / 100 * parameters.getMaxZoom()));
            try {
                // A failed setParameters is only printed, and the loop goes on with any newer
                // request.
                dev.j().setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        synchronized (this) {
            misSettingZoom = false;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // a.a().f() is called first. Then a call to the view with a null m is queued on its
        // rendering thread, and then the view itself pauses.
        a.a().f();
        Log.i(LOG_TAG,"activity onPause...");
        mGLSurfaceView.queueEvent(new Runnable() {
            public void run() {
                mGLSurfaceView.a((m) null);
            }
        });
        mGLSurfaceView.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The GL surface view's own onResume is called from the activity's onResume.
        mGLSurfaceView.onResume();
    }


    /**
     * Resolves a content:// or file URI to a local File.
     * */
    public static final File uriToFile(Context mContext, Uri uri) {

        // For a content URI, a File is returned only when the query yields exactly one row. Zero
        // or several rows, or a missing DATA column, leave null; any such error is printed and the
        // cursor is always closed. A null cursor throws IllegalArgumentException. Any other URI is
        // turned into a File from its path.
        File ret = null;

        String uriString = uri.toString();

        if(uriString.startsWith("content://")) {
            Cursor cur = mContext.getContentResolver().query(uri, null, null, null, null);
            if(cur != null) {
                try {
                    if(cur.getCount() == 1 && cur.moveToFirst()) {
                        ret = new File(cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cur.close();
                }
            } else {
                throw new IllegalArgumentException("Query on " + uri + " returns null result.");
            }
        } else {
            ret = new File(uri.getPath());
        }

        return ret;
    }

}//ACTIVITY class
