/*
 * Lets the user place left-eye, right-eye, mouth and chin markers over a photo before it becomes a
 * custom face. Callers launch it through start or startWithPath, which pack either a FaceElement
 * or an image path into the extras, along with a handler type. initData reads the extras, sets the
 * skip button's visibility and starts loading the image. The placement methods map bitmap
 * coordinates to view coordinates as offset + point * scale, using either Android FaceDetector
 * results or a landmark object. createFaceElement and saveFaceElement invert that mapping. The
 * handler type decides what OK and skip do: run async task 1, open the emoji editor, or return the
 * element to the caller.
 */
package com.pribelor.magics.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.base.BaseActivity;
import com.pribelor.magics.db.DaoSharedPreferences;
import com.pribelor.magics.dto.FaceElement;
import com.pribelor.magics.net.RequestManager;
import com.pribelor.magics.util.FaceDetectResult;
import com.pribelor.magics.util.FaceDetectUtil;
import com.pribelor.magics.view.face.FaceMakerView;
import com.c.a.a.a.b.f_2;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.bean.BasicInternetRetBean;
import com.dratatec.basic.util.AppUtils;

/**
 * 自定义脸谱 调整脸谱
 */
public class AdjustActivity extends BaseActivity {
    private static final String TAG = AdjustActivity.class.getSimpleName();
    /**
     * Obtained in initData; saveFaceElement sends the converted marker coordinates through it.
     */
    private RequestManager emojiFaceManager;
    private String filePath;

    private ImageView skipButton;
    /**
     * Looked up in initData; its scale and left/top bitmap offsets define the bitmap-to-view
     * mapping used by every placement and conversion method.
     */
    FaceMakerView faceMakerView;
    /**
     * 待调整的原图
     */
    static Bitmap sourceBitmap;

    boolean isFirstLoad = true;

    /**
     * 处理类型为1或2时为true
     */
    static boolean isFromHandler = false;
    /**
     * 默认处理类型
     */
    static int defaultHandlerType = 2;
    /**
     * Read from "extra:handler_type"; 1, 2 and 3 select OK and skip behaviour, while any other
     * value, including the 0 returned when the extra is missing, makes OK do nothing.
     */
    int handlerType;

    Handler handler = new AdjustHandler(this);

    public AdjustActivity() {
        super("broadcase:loading_start_intent", "broadcase:loading_end_intent");

    }

    /**
     * 启动脸谱调整页面
     */
    public static void start(Activity context, int requestCode, int handlerType, FaceElement element) {
        // The whole FaceElement travels as a Parcelable; initData later takes the image path from
        // its filePath field.
        Intent intent = new Intent(context, AdjustActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra:faceElement", element);
        bundle.putInt("extra:handler_type", handlerType);
        intent.putExtras(bundle);

        // isFromHandler is static, so this records the type for the launch about to happen and
        // overwrites whatever an earlier launch left there.
        if (handlerType == 1 || handlerType == 2) {
            isFromHandler = true;
        } else {
            isFromHandler = false;
        }

        // Started for a result because handler type 3 returns the adjusted FaceElement to the
        // caller under "data".
        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
    }

    public static void startWithPath(Activity context, String filePath, int requestCode, int handlerType) {
        Intent intent = new Intent(context, AdjustActivity.class);
        Bundle bundle = new Bundle();
        // Only a path is passed here, so faceElement stays null and later elements are built fresh
        // from the markers.
        bundle.putString("extra:key", filePath);
        bundle.putInt("extra:handler_type", handlerType);
        intent.putExtras(bundle);

        if (handlerType == 1 || handlerType == 2) {
            isFromHandler = true;
        } else {
            isFromHandler = false;
        }

        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
    }

    @Override
    protected void initData() {
        // No extras means there is no image to adjust, so the activity closes at once.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finishAnim();
            return;
        }

        if (bundle.containsKey("extra:key")) {
            filePath = bundle.getString("extra:key");
        }

        // A non-null FaceElement extra wins over "extra:key": its filePath replaces any path read
        // above.
        if (bundle.containsKey("extra:faceElement")) {
            faceElement = bundle.getParcelable("extra:faceElement");
            if (faceElement != null) {
                filePath = faceElement.filePath;
            }
        }

        handlerType = bundle.getInt("extra:handler_type");
        // skipButton must already be assigned by initViews or these calls throw; type 1 hides
        // skip, types 2 and 3 show it, other values leave it as laid out.
        switch (handlerType) {
            case 1:
                skipButton.setVisibility(View.INVISIBLE);
                break;
            case 2:
                skipButton.setVisibility(View.VISIBLE);
                break;
            case 3:
                skipButton.setVisibility(View.VISIBLE);
                break;
        }

        // The tips screen opens only on the first adjust session; the flag is cleared right away,
        // so later launches skip it.
        if (DaoSharedPreferences.getInstance().isFristEmojiFaceEdit()) {
            EmojiFaceEditTipsActivity.start(this);
            DaoSharedPreferences.getInstance().setEmojiFaceEditIsFrist(false);
        }

        emojiFaceManager = RequestManager.getInstance(this);
        // Registers asyncListener with BaseActivity before startAsyncTask can be reached from the
        // OK button.
        setAsynchronous(asyncListener);
        // Assigned before the image load begins; every placement and conversion method reads it.
        faceMakerView = (FaceMakerView) findViewById(R.id.adjustFaceControl);
        f_2.a().a("file://" + filePath, new AdjustImageLoadListener(this));
    }

    /**
     * Thin wrapper over FaceDetectUtil; its faceCount and faces fields are what applyDetectedFace
     * and computeFaceScale read.
     */
    public FaceDetectResult detectFace(Bitmap bitmap) {
        return FaceDetectUtil.detect(bitmap);
    }

    /**
     * 根据系统人脸检测结果摆放五官控件
     */
    public boolean applyDetectedFace(FaceDetectResult result) {
        // Returns true whenever at least one face was found, even when the low-confidence fallback
        // positions are used; only the first entry of result.faces is read.
        boolean bl = false;
        if (result.faceCount > 0) {
            PointF localPointF = new PointF();
            FaceDetector.Face localFace = result.faces[0];
            localFace.getMidPoint(localPointF);
            float f1 = localFace.eyesDistance();
            // Eyes sit half the eye distance either side of the midpoint, the mouth one distance
            // below and the chin 1.5 below; midpoint (200,300) with distance 80 gives eyes
            // (160,300) and (240,300), mouth (200,380), chin (200,420).
            float f2 = f1 / 2.0F;
            float scale = faceMakerView.getScale();
            float leftSpace = faceMakerView.getLeftBmp();
            float topSpace = faceMakerView.getTopBmp();

            org.wysaid.nativePort.c features = new org.wysaid.nativePort.c();
            //左眼位置
            features.a = new PointF(localPointF.x - f2, localPointF.y);
            //右眼位置
            features.b = new PointF(localPointF.x + f2, localPointF.y);
            //嘴位置
            features.c = new PointF(localPointF.x, localPointF.y + f1);
            //下巴位置
            features.d = new PointF(localPointF.x, localPointF.y + 1.5F * f1);

            // Bitmap to view is offset + point * scale; with left 10, top 20 and scale 0.5 the
            // left eye (160,300) lands at (90,170).
            PointF leftPointF = new PointF(leftSpace + features.a.x * scale, topSpace + features.a.y * scale);
            PointF rightPointF = new PointF(leftSpace + features.b.x * scale, topSpace + features.b.y * scale);
            PointF centerPointF = new PointF(leftSpace + features.c.x * scale, topSpace + features.c.y * scale);
            PointF bottomPointF = new PointF(leftSpace + features.d.x * scale, topSpace + features.d.y * scale);

            // Above confidence 0.55 the detected points are used; otherwise the markers fall back
            // to fixed fractions of sourceBitmap, which must then be set.
            if (localFace.confidence() > 0.55F) {
                faceMakerView.setLeftEyePoint(leftPointF.x, leftPointF.y);
                faceMakerView.setRightEyePoint(rightPointF.x, rightPointF.y);
                faceMakerView.setMouthPoint(centerPointF.x, centerPointF.y);
                faceMakerView.setChinPoint(bottomPointF.x, bottomPointF.y);
            } else {
                // Fallback puts the eyes at 40% and 55% of the width on the 40% height line, the
                // mouth at 50%/60% and the chin at 50%/70%; for 1000x800 the left eye is (400,320)
                // and the chin (500,560).
                features.a = new PointF(0.4F * sourceBitmap.getWidth(), 0.4F * sourceBitmap.getHeight());
                features.b = new PointF(0.55F * sourceBitmap.getWidth(), 0.4F * sourceBitmap.getHeight());
                features.c = new PointF(0.5F * sourceBitmap.getWidth(), 0.6F * sourceBitmap.getHeight());
                features.d = new PointF(0.5F * sourceBitmap.getWidth(), 0.7F * sourceBitmap.getHeight());

                leftPointF = new PointF(leftSpace + features.a.x * scale, topSpace + features.a.y * scale);
                rightPointF = new PointF(leftSpace + features.b.x * scale, topSpace + features.b.y * scale);
                centerPointF = new PointF(leftSpace + features.c.x * scale, topSpace + features.c.y * scale);
                bottomPointF = new PointF(leftSpace + features.d.x * scale, topSpace + features.d.y * scale);
                faceMakerView.setLeftEyePoint(leftPointF.x, leftPointF.y);
                faceMakerView.setRightEyePoint(rightPointF.x, rightPointF.y);
                faceMakerView.setMouthPoint(centerPointF.x, centerPointF.y);
                faceMakerView.setChinPoint(bottomPointF.x, bottomPointF.y);
            }
            bl = true;
        } else {
            // With no face the markers are left where they are and the user is told to move them
            // by hand.
            Toast.makeText(this, "系统无法检测到人脸,请手动调整控件位置,进行识别！", Toast.LENGTH_LONG).show();
        }

        return bl;
    }

    /**
     * 根据人脸特征点摆放五官控件
     */
    public boolean applyLandmarks(org.wysaid.nativePort.d facePoint) {
        boolean bl = false;
        org.wysaid.nativePort.c features = new org.wysaid.nativePort.c();
        // A null input or a NaN in any coordinate of points a, b, d or e counts as no face.
        if (facePoint == null || Float.isNaN(facePoint.a.x) || Float.isNaN(facePoint.a.y) || Float.isNaN(facePoint.b.x)
                || Float.isNaN(facePoint.b.y) || Float.isNaN(facePoint.d.x) || Float.isNaN(facePoint.d.y)
                || Float.isNaN(facePoint.e.x) || Float.isNaN(facePoint.e.y)) {
            Toast.makeText(this, "系统无法检测到人脸,请手动调整控件位置,进行识别！", Toast.LENGTH_LONG).show();
        } else {
            float f2 = (facePoint.b.x - facePoint.a.x) / 2.0F;
            float scale = faceMakerView.getScale();
            float leftSpace = faceMakerView.getLeftBmp();
            float topSpace = faceMakerView.getTopBmp();

            //左眼位置
            features.a = facePoint.a;
            //右眼位置
            features.b = facePoint.b;
            //嘴位置
            features.c = facePoint.d;
            //下巴位置
            features.d = facePoint.e;

            // Points a, b, d and e become left eye, right eye, mouth and chin, mapped to the view
            // exactly as in applyDetectedFace but with no confidence check.
            PointF leftPointF = new PointF(leftSpace + features.a.x * scale, topSpace + features.a.y * scale);
            PointF rightPointF = new PointF(leftSpace + features.b.x * scale, topSpace + features.b.y * scale);
            PointF centerPointF = new PointF(leftSpace + features.c.x * scale, topSpace + features.c.y * scale);
            PointF bottomPointF = new PointF(leftSpace + features.d.x * scale, topSpace + features.d.y * scale);

            faceMakerView.setLeftEyePoint(leftPointF.x, leftPointF.y);
            faceMakerView.setRightEyePoint(rightPointF.x, rightPointF.y);
            faceMakerView.setMouthPoint(centerPointF.x, centerPointF.y);
            faceMakerView.setChinPoint(bottomPointF.x, bottomPointF.y);
            bl = true;
        }
        return bl;
    }

    /**
     * 根据系统人脸检测结果计算缩放比例，未检测到人脸时返回0
     */
    public float computeFaceScale(FaceDetectResult result) {
        // Result 0 means no face, 1 means no enlargement is needed, and smaller faces get 1.5, 2.0
        // or 2.5.
        float statue = 0.0F;

        if (result.faceCount > 0) {
            statue = 1.0F;
            PointF localPointF = new PointF();
            FaceDetector.Face localFace = result.faces[0];

            localFace.getMidPoint(localPointF);
            float f1 = localFace.eyesDistance();
            // Face width is estimated as 1.3 times the eye distance.
            float f2 = 1.3F * f1;
            float screenWidth = AppUtils.getScreenWidth((Activity) null);
            float scale = f2 / screenWidth;

            // Only faces narrower than 35% of the screen get a factor above 1; on 1080 px, eye
            // distance 50 gives 65/1080 ≈ 0.06 so 2.5, 100 gives 0.12 so 2.0, 160 gives 0.19 so
            // 1.5, and 250 gives 0.30 so it stays 1.0.
            if (f2 < 0.35F * screenWidth) {
                if (scale < 0.1F) {
                    statue = 2.5F;
                } else if (scale < 0.15F) {
                    statue = 2.0F;
                } else if (scale < 0.2F) {
                    statue = 1.5F;
                }
            }
        }
        return statue;
    }

    /**
     * 根据人脸特征点计算缩放比例，特征点无效时返回0
     */
    public float computeLandmarkScale(org.wysaid.nativePort.d facePoint) {
        float statue = 0.0F;

        if (!(facePoint == null || Float.isNaN(facePoint.a.x) || Float.isNaN(facePoint.a.y) || Float.isNaN(facePoint.b.x)
                || Float.isNaN(facePoint.b.y) || Float.isNaN(facePoint.d.x) || Float.isNaN(facePoint.d.y)
                || Float.isNaN(facePoint.e.x) || Float.isNaN(facePoint.e.y))) {
            statue = 1.0F;
            // Same validity test as applyLandmarks and same 1.3 factor and tiers as
            // computeFaceScale, with the eye distance taken as b.x - a.x; eyes at x 400 and 520 on
            // 1080 px give 156/1080 ≈ 0.14, so 2.0.
            float f2 = (facePoint.b.x - facePoint.a.x) * 1.3F;
            float screenWidth = AppUtils.getScreenWidth((Activity) null);
            float scale = f2 / screenWidth;

            if (f2 < 0.35F * screenWidth) {
                if (scale < 0.1F) {
                    statue = 2.5F;
                } else if (scale < 0.15F) {
                    statue = 2.0F;
                } else if (scale < 0.2F) {
                    statue = 1.5F;
                }
            }
        }
        return statue;
    }

    @Override
    protected void initViews() {
        // Also assigns skipButton, which initData's handler-type switch dereferences.
        skipButton = (ImageView) getView(R.id.adjustFaceSkip);
        setOnClickListener(R.id.adjustFaceHelpBtn);
        setOnClickListener(R.id.adjustFaceBackBtn);
        setOnClickListener(R.id.adjustFaceOkBtn);
        setOnClickListener(R.id.adjustFaceSkip);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust);
    }

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.adjustFaceHelpBtn:
                EmojiFaceEditTipsActivity.start(this);
                break;
            case R.id.adjustFaceOkBtn:
                FaceMakerView.resetScaleState();
                performHandlerAction();
                break;
            case R.id.adjustFaceBackBtn:
                finishAnim();
                break;
            case R.id.adjustFaceSkip: {
                // Skip with type 3 closes without setResult, so the caller gets RESULT_CANCELED
                // and no element; any other type opens the editor with a skip element that has no
                // marker points.
                if (handlerType == 3) {
                    finishAnim();
                } else {
                    openEmojiEdit(true);
                }
            }
        }
    }

    private void performHandlerAction() {
        // Type 1 hands the work to BaseActivity's async task 1 and asyncListener, type 2 opens the
        // editor with the current markers, type 3 returns them to the caller; other values do
        // nothing.
        switch (handlerType) {
            case 1:
                startAsyncTask(1);
                break;
            case 2:
                openEmojiEdit(false);
                break;
            case 3:
                Bundle bundle = new Bundle();
                // The element carries the marker points in bitmap coordinates, the bitmap size and
                // the file path.
                FaceElement element = createFaceElement(false);
                createFaceElement(false);
                bundle.putParcelable("data", element);

                Intent intent = new Intent();
                intent.putExtras(bundle);

                // The result has to be set before finishAnim for the caller's onActivityResult to
                // receive RESULT_OK and the element.
                setResult(RESULT_OK, intent);
                finishAnim();
                break;
        }
    }

    private void openEmojiEdit(boolean isSkip) {
        EmojiEditActivity.startWithFace(this, createFaceElement(isSkip));
    }

    /**
     * sourceBitmap must be set, because its width and height are read with no null check.
     */
    private FaceElement createFaceElement(boolean isSkip) {
        FaceElement element = new FaceElement(this);
        element.setWidth(sourceBitmap.getWidth());
        element.setHeight(sourceBitmap.getHeight());
        // 按缩放比例和图片左/上边距 将控件位置换算为图片上的点位置
        if (!isSkip) {
            //获取缩放比例
            float scale = faceMakerView.getScale();
            float leftSpace = faceMakerView.getLeftBmp();
            float tpoSpace = faceMakerView.getTopBmp();

            // View to bitmap, the inverse of the placement mapping, is (view - offset) / scale;
            // view x 90 with left 10 and scale 0.5 gives 160.
            float elementEysLeftPointX = (faceMakerView.getLeftEysPointF().x - leftSpace) / scale;
            float elementEysLeftPointY = (faceMakerView.getLeftEysPointF().y - tpoSpace) / scale;
            float elementEysRightPointX = (faceMakerView.getRightEysPointF().x - leftSpace) / scale;
            float elementEysRightPointY = (faceMakerView.getRightEysPointF().y - tpoSpace) / scale;
            float elementMouthPointX = (faceMakerView.getMouthPointF().x - leftSpace) / scale;
            float elementMouthPointY = (faceMakerView.getMouthPointF().y - tpoSpace) / scale;
            float elementChinPointX = (faceMakerView.getChinPointF().x - leftSpace) / scale;
            float elementChinPointY = (faceMakerView.getChinPointF().y - tpoSpace) / scale;

            element.chinCoor = new PointF(elementChinPointX, elementChinPointY);
            element.leftEyesCoor = new PointF(elementEysLeftPointX, elementEysLeftPointY);
            element.rightEyesCoor = new PointF(elementEysRightPointX, elementEysRightPointY);
            element.mouthCoor = new PointF(elementMouthPointX, elementMouthPointY);
        }
        // A skip element keeps its coordinate fields as the FaceElement constructor left them.
        element.isSkipFace = isSkip;
        element.filePath = filePath;
        return element;
    }

    /**
     * 保存脸谱元素
     */
    public void saveFaceElement() {
        // Uses the same view-to-bitmap conversion as createFaceElement, but sends the points to
        // the server instead of building a local element.
        float scale = faceMakerView.getScale();
        float leftSpace = faceMakerView.getLeftBmp();
        float tpoSpace = faceMakerView.getTopBmp();
        float elementEysLeftPointX = (faceMakerView.getLeftEysPointF().x - leftSpace) / scale;
        float elementEysLeftPointY = (faceMakerView.getLeftEysPointF().y - tpoSpace) / scale;
        float elementEysRightPointX = (faceMakerView.getRightEysPointF().x - leftSpace) / scale;
        float elementEysRightPointY = (faceMakerView.getRightEysPointF().y - tpoSpace) / scale;
        float elementMouthPointX = (faceMakerView.getMouthPointF().x - leftSpace) / scale;
        float elementMouthPointY = (faceMakerView.getMouthPointF().y - tpoSpace) / scale;
        float elementChinPointX = (faceMakerView.getChinPointF().x - leftSpace) / scale;
        float elementChinPointY = (faceMakerView.getChinPointF().y - tpoSpace) / scale;

        try {
            // Without sourceBitmap nothing is sent and no message is shown.
            if (sourceBitmap != null) {
                String width = Integer.toString(sourceBitmap.getWidth());
                String height = Integer.toString(sourceBitmap.getHeight());
                // Any exception from here on, including from getCurrentUser or the request, is
                // caught below and reported as a failed save.
                String accessToken = PribeLorApplication.getCurrentUser().getAccessToken();
                // Every coordinate and both sizes go as strings; the last argument is passed as 0.
                BasicInternetRetBean jsonObject = emojiFaceManager.saveEmojiFace(accessToken, filePath,
                        Float.toString(elementEysLeftPointX), Float.toString(elementEysLeftPointY),
                        Float.toString(elementEysRightPointX), Float.toString(elementEysRightPointY),
                        Float.toString(elementMouthPointX), Float.toString(elementMouthPointY),
                        Float.toString(elementChinPointX), Float.toString(elementChinPointY),
                        width, height, 0);
                // Only a non-null bean with code 0 counts as success; then type 1 closes, type 2
                // goes on to the editor, and other types stay on this screen.
                if (jsonObject != null && jsonObject.getCode() == 0) {
                    postShowShort(getString(R.string.success_save_emoji_face));
                    sendBroadcast(new Intent("broadcase:modify_emoji_face"));
                    switch (handlerType) {
                        case 1:
                            finishAnim();
                            break;
                        case 2:
                            openEmojiEdit(false);
                            break;
                    }
                } else {
                    postShowShort(getString(R.string.faild_save_face));
                }
            }
        } catch (Exception e) {
            postShowShort(getString(R.string.faild_save_face));
        }
    }

    /**
     * Set only when a FaceElement extra was passed; only its filePath is read here.
     */
    FaceElement faceElement;

    /**
     * Registered with BaseActivity in initData through setAsynchronous.
     */
    private AsyncCallback asyncListener = new AdjustAsyncCallback(this);

}
