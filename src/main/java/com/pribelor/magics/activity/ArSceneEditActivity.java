/*
 * Lets the user fit their own photo into an AR sticker scene, then saves the composite and opens
 * the photo editor. onCreate checks the intent's "ar" bean and "path", parses the bean's
 * comma-separated face-position data into ArInfo, and loads the sticker image from the cache path
 * into ArSyntheticView. The user photo is decoded once into a mutable cached bitmap. Every filter
 * pass starts from that unfiltered bitmap, and the filtered result goes into userPhoto. detectFace
 * stores the eye distance and midpoint that applyFaceFit turns into a matrix; without a face,
 * applyFallbackFit centres the photo instead. Background tasks reach the UI through handleMessage
 * codes. onClose builds the composite, and onResume deletes the saved file once the editor
 * returns.
 */
package com.pribelor.magics.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.FaceDetector;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.Constant;
import com.pribelor.magics.ar.ArBean;
import com.pribelor.magics.entity.ArInfo;
import com.pribelor.magics.utils.FileNameUtil;
import com.pribelor.magics.view.ArSyntheticView;
import com.pribelor.magics.view.PanelListener;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.BaseActivity;
import com.dratatec.basic.anim.DelayedAnimation;
import com.dratatec.basic.views.anim.ViewAnimator;
import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.FileHelper;
import com.dratatec.basic.util.ImageLoader;
import com.dratatec.basic.util.Logger;
import com.dratatec.basic.util.MathUtils;
import com.dratatec.basic.util.TaskRunner;
import com.dratatec.basic.views.OnDrawListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

public class ArSceneEditActivity extends BaseActivity implements PanelListener,
        OnDrawListener {
    ArSyntheticView previewView;
    private ImageLoader asyncLoader;
    private TaskRunner taskQueue;
    private String imagePath;
    private String cachePath;
    /**
     * Decoded user photo used as the unfiltered source of every filter pass; ensureBitmap reloads
     * it whenever it is null or recycled.
     */
    private Bitmap cachedBitmap;
    /**
     * Set in onResume after coming back from the editor so that onOpen only shows the tools bar
     * and skips face processing; onOpen clears it again.
     */
    private boolean returningFromEditor;
    TextView pageText;
    /**
     * Path of the saved composite; non-null means the editor was opened, and onResume deletes the
     * file and resets this to null.
     */
    private String resultPath;
    boolean enabled;
    private ArBean arBean;
    private ArInfo arInfo;
    boolean faceScanned;
    /**
     * Face midpoint from detectFace; a zero x or y coordinate makes applyFaceFit leave the photo
     * matrix as it was.
     */
    PointF midPoint = new PointF();
    Bitmap userPhoto;
    private Matrix userPhotoMatrix = new Matrix();
    private BitmapUtils bitmapLoader = new BitmapUtils();
    /**
     * Two skin sample colours; applyAdjustments averages them channel by channel to drive colour
     * matching and automatic brightness.
     */
    int sampleColorA, sampleColorB;
    /**
     * Detected eye distance, 0 until a face is found; applyFaceFit divides by it and onClose
     * checks it is positive.
     */
    float eyesDistance;
    private SeekBar brightnessBar, hueBar;
    String brightnessTip, hueTip;
    /**
     * Seek bar positions where 10 is the neutral middle of the 0 to 20 range used for brightness
     * and hue.
     */
    int brightnessProgress = 10, hueProgress = 10;
    private int lastHueShift = 0;
    /**
     * Stays 0 until the first brightness pass, which lets applyAdjustments pick a starting
     * brightness from the sampled skin colour.
     */
    private int lastBrightness = 0;
    private AsyncCallback asyncCallback = new ArSceneEditTask(this);
    View toolsBar;
    private View maskBar;
    private View progressBar;
    private TextView progressText;

    /**
     * Averages a square of up to 20 by 20 pixels centred on the point, shifted to 0 at the left
     * and top edges and clipped at the right and bottom. For example, offsetX 295 on a
     * 300-pixel-wide bitmap gives posX 285 and 15 columns.
     */
    final int averageColor(Bitmap bitmap, int offsetX, int offsetY) {
        final int rectSize = 20;
        final int step = rectSize / 2;
        int posX = Math.max(offsetX - step, 0);
        int posY = Math.max(offsetY - step, 0);
        int measureX = posX + rectSize < bitmap.getWidth() ? rectSize : bitmap
                .getWidth() - posX;
        int measureY = posY + rectSize < bitmap.getHeight() ? rectSize : bitmap
                .getHeight() - posY;
        int red = 0, green = 0, blue = 0, count = 0;
        for (int x = 0; x < measureX; x++) {
            for (int y = 0; y < measureY; y++) {
                int colot = bitmap.getPixel(posX + x, posY + y);
                red += Color.red(colot);
                green += Color.green(colot);
                blue += Color.blue(colot);
                count++;
            }
        }
        // divided by the number of pixels actually sampled, also where the area is clipped at the edge
        count = Math.max(count, 1);
        return Color.rgb(red / count, green / count, blue / count);
    }

    /**
     * Rebuilds the whole filter chain from the unfiltered photo, with progress as the brightness
     * position. Hue comes from the hueProgress field rather than the parameter.
     */
    void applyAdjustments(int progress) {
        if (!THIS_ACTIVITY_STATE) {
            return;
        }
        List<GPUImageFilter> filters = new ArrayList<GPUImageFilter>();
        // Mean of the two sample colours per channel, used for the RGB correction and the
        // brightness guess.
        int sampleR = (Color.red(sampleColorA) + Color.red(sampleColorB)) / 2;
        int sampleG = (Color.green(sampleColorA) + Color.green(sampleColorB)) / 2;
        int sampleB = (Color.blue(sampleColorA) + Color.blue(sampleColorB)) / 2;
        // A colour of "#0" means the sticker asks for no colour matching, so the saturation and
        // RGB filters are skipped.
        if (!"#0".equals(arInfo.colorHex)) {
            int rgbColor = Color.parseColor(arInfo.colorHex);
            float s1 = 1.0f;
            float[] hsv = new float[3];
            Color.colorToHSV(Color.parseColor(arInfo.colorHex), hsv);
            // Saturation factor is 1 plus the sticker saturation minus the mean sample saturation,
            // so a skin tone less saturated than the sticker gets a factor above 1.
            s1 += hsv[1]; // Saturation
            Color.colorToHSV(sampleColorA, hsv);
            float saturationA = hsv[1];
            Color.colorToHSV(sampleColorB, hsv);
            s1 -= (hsv[1] + saturationA) / 2f;
            filters.add(new GPUImageSaturationFilter(s1));
            float x = 255f;
            float dR = Color.red(rgbColor) - sampleR;
            float dG = Color.green(rgbColor) - sampleG;
            float dB = Color.blue(rgbColor) - sampleB;
            // Each channel is scaled by (target - sample + 255) / 255; for example, a target red
            // of 200 against a sample red of 150 gives 305/255, about 1.20.
            filters.add(new GPUImageRGBFilter((dR + x) / x, (dG + x) / x,
                    (dB + x) / x));
        }
        // An automatic starting brightness is chosen only while no pass has stored a brightness
        // and the bar is still at neutral 10.
        if (0 == lastBrightness && progress == 10) {
            double l = luminance(Color.rgb(sampleR, sampleG, sampleB));
            if (l < 128) {
                l = 255 - l;
                // Dark skin is inverted first; luminance 100 becomes 155, and (int)(165) / 12
                // gives 13, brightening the photo.
                progress = (int) (l + 10) / 12;
                brightnessProgress = progress;
            } else {
                // Bright skin maps down; luminance 200 gives (int)(117.45) / 12 = 9, darkening the
                // photo slightly.
                progress = (int) (l - 82.55f) / 12;
                brightnessProgress = progress;
            }
            Logger.error(" progress = " + brightnessProgress);
            // Message 100 moves both seek bars to the chosen positions in handleMessage.
            securityHandler.sendEmptyMessage(100);
        }
        // The brightness filter is always added, since each pass starts from the unfiltered
        // photo. The progress is mapped onto -0.4 to 0.35 over 20 steps.
        {
            float value = MathUtils.interpolate(progress, -0.4f, 0.35f, 20);
            filters.add(new GPUImageBrightnessFilter(value));
            lastBrightness = progress;
        }
        float amount = 0.1f;
        filters.add(new jp.co.cyberagent.android.gpuimage.p(amount));
        int hueLoc;
        // Hue positions above 10 turn forward 18 degrees per step, so 15 gives 90. Positions below
        // 10 give (20 - position) * 18, so 5 gives 270, which on the 360-degree hue circle is the
        // same as turning back 90.
        if (hueProgress == 10) {
            hueLoc = 0;
        } else if (hueProgress > 10) {
            hueLoc = (hueProgress - 10) * 18;
        } else {
            hueLoc = (10 - hueProgress + 10) * 18;
        }
        // The hue filter is always added, since each pass starts from the unfiltered photo.
        filters.add(new GPUImageHueFilter(hueLoc));
        lastHueShift = hueLoc;
        GPUImageFilterGroup group = new GPUImageFilterGroup(filters);
        GPUImage processor = new GPUImage(this);
        processor.setFilter(group);
        applyFilter(processor);
    }

    /**
     * Runs the filter group on the cached photo. If the photo cannot be obtained or memory runs
     * out, userPhoto keeps its previous value.
     */
    private void applyFilter(GPUImage processor) {
        Bitmap result = ensureBitmap();
        if (result != null) {
            try {
                userPhoto = processor.getBitmapWithFilterApplied(result);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Weighted luma with the common 0.299/0.587/0.114 weights, giving a value from 0 to 255.
     */
    private double luminance(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return g * 0.587 + 0.299 * r + b * 0.114;
    }

    /**
     * Decodes the photo with a size of at most 600 or the screen width, whichever is smaller. It
     * then copies the result to a mutable ARGB_8888 bitmap, keeping the immutable one if the copy
     * runs out of memory. Callers must handle null, because failure also finishes the activity.
     */
    private Bitmap ensureBitmap() {
        if (imagePath != null && (cachedBitmap == null || cachedBitmap.isRecycled())) {
            int size = Math.min(AppUtils.getScreenWidth(this), 600);
            cachedBitmap = bitmapLoader
                    .decodeFileFixed(imagePath, size);
            if (cachedBitmap != null && !cachedBitmap.isMutable()) {
                try {
                    cachedBitmap = cachedBitmap.copy(
                            android.graphics.Bitmap.Config.ARGB_8888, true);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        }
        if (cachedBitmap == null || cachedBitmap.isRecycled()) {
            finishAnim();
            postShowShort("手机内存不足，图像被释放！");
            return null;
        }
        return cachedBitmap;
    }

    private void initViews() {
        pageText = (TextView) getView(R.id.pText);
        toolsBar = getView(R.id.toolsBar);
        maskBar = getView(R.id.maskBar);
        progressBar = getView(R.id.progressBar1);
        progressText = (TextView) progressBar.findViewById(R.id.progressText);
        previewView = (ArSyntheticView) getView(R.id.previewNode);
        previewView.setCallback(this);
        previewView.setOnDrawListener(this);
        brightnessBar = (SeekBar) getView(R.id.seekBar);
        hueBar = (SeekBar) getView(R.id.seekBar2);
        brightnessBar.setProgress(brightnessProgress);
        hueBar.setProgress(hueProgress);
        brightnessBar.setOnSeekBarChangeListener(seekBarListener);
        hueBar.setOnSeekBarChangeListener(seekBarListener);
        brightnessTip = getString(R.string.brightness_tip);
        hueTip = getString(R.string.hue_tip);
        // The first-start tip is shown once, keyed by the class name plus ":firstStart" in the
        // cache.
        if (!isExists(ArSceneEditActivity.class.getSimpleName()
                + ":firstStart")) {
            getView(R.id.firstTipView).setVisibility(View.VISIBLE);
            setOnClickListener(R.id.cancelBtn);
            saveCache(ArSceneEditActivity.class.getSimpleName()
                    + ":firstStart", "false");
        }
        taskQueue = new TaskRunner(true);
        // Loads the user photo early so a failure ends the activity before any processing starts.
        // On success, the sticker image is decoded from the cache path and given to the preview.
        if (ensureBitmap() == null) {
            showShort("图像获取失败，请稍后重试！");
            finishAnim();
        } else {
            Bitmap bitmap = bitmapLoader.decodeFileFixed(cachePath, 0);
            previewView.setArBitmap(bitmap);
        }
    }

    private void finishEditing() {
        hideToolsBar();
        previewView.hideAr();
    }

    private void hideToolsBar() {
        if (toolsBar.getVisibility() != View.GONE) {
            // Runs the same translate call as showToolsBar with the last pair of values reversed
            // (0 to 1 here, 1 to 0 there), so the two animations move in opposite directions.
            ViewAnimator.translate(toolsBar, 1, 0.0f, 1, 0.0f, 1, 0.0f, 1, 1.0f, new ArSceneEditHideTask(this, 220L));
        }
    }

    private void showToolsBar() {
        if (toolsBar.getVisibility() != View.VISIBLE) {
            toolsBar.setVisibility(View.VISIBLE);
            ViewAnimator.translate(toolsBar, 1, 0.0f, 1, 0.0f, 1, 1.0f, 1, 0.0f, new DelayedAnimation(220L));
        }
    }

    private void showProcessing() {
        maskBar.setVisibility(View.VISIBLE);
        progressText.setText("正在处理，请稍等...");
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProcessing() {
        maskBar.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Builds the composite from the preview, saves it, and opens the editor. A null composite ends
     * the activity instead.
     */
    private void synthesizeAndSave() {
        hideProcessing();
        Bitmap bitmap = previewView.getSyntheticBitmap();
        if (null != bitmap) {
            resultPath = FileNameUtil.saveSyntheticBitmap(bitmap);
            openPhotoEdit();
        } else {
            showShort("图像生成失败，请稍后重试！");
            finishAnim();
        }
    }

    /**
     * Passes the saved path plus the bean's target and channel ids as strings, with a fixed "live"
     * function state.
     */
    private void openPhotoEdit() {
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("path", resultPath);
        extras.put("toId", arBean.getToId());
        extras.put("channelId", arBean.getChannelId() + "");
        extras.put("functionState", "live");
        intent(PhotoEditActivity.class, extras);
    }

    /**
     * Applies only the p filter and the hue shift to the unfiltered photo, so the result carries
     * none of the colour or brightness filters from applyAdjustments.
     */
    final void applyHue() {
        if (!THIS_ACTIVITY_STATE) {
            return;
        }
        List<GPUImageFilter> filters = new ArrayList<GPUImageFilter>();
        float amount = 0.1f;
        filters.add(new jp.co.cyberagent.android.gpuimage.p(amount));
        int hueLoc;
        if (hueProgress == 10) {
            hueLoc = 0;
        } else if (hueProgress > 10) {
            hueLoc = (hueProgress - 10) * 18;
        } else {
            hueLoc = (10 - hueProgress + 10) * 18;
        }
        // The hue filter is always added, since each pass starts from the unfiltered photo.
        filters.add(new GPUImageHueFilter(hueLoc));
        lastHueShift = hueLoc;
        GPUImageFilterGroup group = new GPUImageFilterGroup(filters);
        GPUImage processor = new GPUImage(this);
        processor.setFilter(group);
        applyFilter(processor);
    }

    final void runBackgroundTask() {
        taskQueue.submit(new ArSceneSaveTask(this));
    }

    /**
     * Rotates the photo about the face midpoint, scales it by the sticker eye distance over the
     * detected one, and moves the midpoint onto the sticker's left/top point. For example, eye
     * distances 60 and 30 give scale 2; midpoint (100, 80) goes to (200, 160), and the translation
     * subtracts that from the target.
     */
    private void applyFaceFit() {
        if (null == userPhoto) {
            userPhoto = ensureBitmap();
            if (userPhoto == null) {
                return;
            }
        }
        previewView.setUserPhoto(userPhoto);
        if (0 != midPoint.x && 0 != midPoint.y) {
            float scale = arInfo.getEyeDistance(previewView.getArWidth()) / eyesDistance;
            float translateX = arInfo.getLeftDistance(previewView.getArWidth()) - midPoint.x * scale;
            float translateY = arInfo.getTopDistance(previewView.getArHeight()) - midPoint.y * scale;
            userPhotoMatrix.reset();
            // Rotation comes first and is centred on the midpoint, so the midpoint itself does not
            // move and the translation maths stays exact.
            userPhotoMatrix.postRotate(arInfo.rotation, midPoint.x, midPoint.y);
            userPhotoMatrix.postScale(scale, scale);
            userPhotoMatrix.postTranslate(translateX, translateY);
            previewView.setUserPhotoMatrix(userPhotoMatrix);
        }
        hideProcessing();
        showToolsBar();
        onAfterFit();
        showDoneButton();
        // Clears the busy flag only after the layout is ready, so the user can interact again.
        isBusy = false;
    }

    /**
     * Fit used without a usable face: the photo is rotated about its centre at scale 1, and the
     * centre is placed on the sticker's left/top point. For example, a 400 by 300 photo with
     * target (180, 220) is translated by (-20, 70).
     */
    private void applyFallbackFit() {
        if (null == userPhoto) {
            userPhoto = ensureBitmap();
            if (userPhoto == null) {
                return;
            }
        }
        previewView.setUserPhoto(userPhoto);
        float translateX = arInfo.getLeftDistance(previewView.getArWidth()) - userPhoto.getWidth() / 2;
        float translateY = arInfo.getTopDistance(previewView.getArHeight()) - userPhoto.getHeight() / 2;
        userPhotoMatrix.reset();
        userPhotoMatrix.postRotate(arInfo.rotation, userPhoto.getWidth() / 2, userPhoto.getHeight() / 2);
        userPhotoMatrix.postScale(1, 1);
        userPhotoMatrix.postTranslate(translateX, translateY);
        previewView.setUserPhotoMatrix(userPhotoMatrix);
        hideProcessing();
        showToolsBar();
        onAfterFit();
        showDoneButton();
        isBusy = false;
    }

    /**
     * Only the first call attaches the click listener and fades the button in; later calls do
     * nothing.
     */
    private void showDoneButton() {
        View view = getView(R.id.doneBtn);
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(this);
            ViewAnimator.alpha(view, 0.0f, 1.0f, new DelayedAnimation(260L));
        }
    }

    private void onAfterFit() {

    }

    @Override
    public void onOpen() {
        // A fresh open shows the processing overlay and queues the photo for background
        // processing. Returning from the editor only brings the tools back.
        if (!returningFromEditor) {
            showProcessing();
            Bitmap bitmap = ensureBitmap();
            if (bitmap != null) {
                taskQueue.submit(new ArSceneBitmapCallback(this,
                        new Object[]{bitmap}));
            }
        } else {
            showToolsBar();
        }
        returningFromEditor = false;
    }

    /**
     * The copy uses RGB_565 because the platform face detector requires that format; at most one
     * face is looked for. The eye distance and midpoint are stored even when the face turns out
     * too small.
     */
    public boolean detectFace(Bitmap bitmap) {
        if (null == bitmap || bitmap.isRecycled()) {
            return false;
        }
        boolean result = false;
        try {
            Bitmap test = bitmap.copy(android.graphics.Bitmap.Config.RGB_565,
                    true);
            FaceDetector detector = new FaceDetector(test.getWidth(),
                    test.getHeight(), 1);
            FaceDetector.Face[] faces = new FaceDetector.Face[1];
            int found = detector.findFaces(test, faces);
            if (found > 0) {
                FaceDetector.Face face = faces[0];
                eyesDistance = face.eyesDistance();
                face.getMidPoint(midPoint);
                result = isLargeFace(new RectF(midPoint.x - eyesDistance,
                        midPoint.y - eyesDistance, midPoint.x + eyesDistance,
                        midPoint.y + eyesDistance));
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The face box is a square with side 2 × eyesDistance, so an area over 8000 needs an eye
     * distance above about 44.7. For example, 40 gives 6400 (false) and 50 gives 10000 (true).
     */
    public boolean isLargeFace(RectF rectF) {
        float width = rectF.width();
        float height = rectF.height();
        return width * height > 8000f;
    }

    @Override
    public void onClose() {
        // A face that is known but not yet scanned starts async task 1 behind the overlay;
        // otherwise the composite is built right away.
        if (!faceScanned && eyesDistance > 0 && !cachedBitmap.isRecycled()) {
            showProcessing();
            startAsyncTask(1);
        } else {
            synthesizeAndSave();
        }
    }

    /**
     * Places the preview's pivot and depth limits from the sticker face midpoint, then shows the
     * AR layer 900 ms later through message 11.
     */
    @Override
    public void updateArPose() {
        float nameX = arInfo.getMidPointX(previewView.getArWidth());
        float nameY = arInfo.getMidPointY(previewView.getArHeight());
        float midPointYPer = nameY
                / previewView.getArHeight();
        // Depth grows as the sticker's eyes get smaller; width 1000 and eye distance 100 give 450
        // / 100 × 45 = 202.5, clamped to the range 0 to 350.
        float distance = previewView.getArWidth() * 0.45f / arInfo.getEyeDistance(previewView.getArWidth())
                * 45f;
        previewView.setMaxDepthZ(Math.max(Math.min(350, distance), 0));
        previewView.setUserPhotoOffset(arInfo.getLeftDistance(previewView.getArWidth()),
                arInfo.getTopDistance(previewView.getArHeight()));
        // A positive value means the midpoint sits in the top 18 percent of the screen. For
        // example, a 1920-pixel screen gives 345.6, so nameY 300 gives 45.
        int topFactor = (int) (AppUtils.getScreenHeight(this) * 0.18f - nameY);
        if (topFactor > 0) {
            if (distance < 220) {
                nameY = 0;
            } else {
                nameY *= midPointYPer;
            }
        }
        if (nameY < 0) {
            nameY = 0;
        }
        int topHeight = 0;
        if (midPointYPer <= 0.35f) {
            topHeight = (int) (AppUtils.getScreenHeight(this) * 0.35f);
        } else {
            // Below 35 percent of the height, the limit is 30 percent of the screen, reduced by
            // only a few pixels. A midpoint lower than the 18 percent band also sets a negative
            // vertical depth.
            topHeight = (int) (AppUtils.getScreenHeight(this) * 0.3f - (5.0f - midPointYPer));
            if (topFactor < 0) {
                float maxDepthY = (float) topFactor * midPointYPer * 1.12f;
                previewView.setMaxDepthY(maxDepthY);
            }
        }
        nameY = nameY > topHeight ? topHeight : nameY;
        // Negative only when the midpoint is right of centre, so the pivot's x becomes exactly
        // half the AR width in that case and nameX otherwise.
        int offsetX = (int) Math.min(previewView.getArWidth() / 2
                - nameX, 0);
        previewView.setMaxDepthX(offsetX);
        float nameXEnd = offsetX + nameX;
        previewView.setPivot(nameXEnd, nameY);
        securityHandler.sendEmptyMessageDelayed(11, 900);
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new ArSeekBarListener(this);


    @Override
    protected void handleMessage(int what, Object obj) {
        // Message codes: 9 and 10 are the fallback and face fits, 11 and 12 show and hide the AR
        // layer, 99 hides the tools bar, 100 syncs the seek bars, 1 saves the composite, and 91/92
        // fade the page text in and out.
        if (what == 9) { // fallback fit
            applyFallbackFit();
            isBusy = false;
        } else if (what == 10) { // face scan fit
            applyFaceFit();
        } else if (what == 11) {
            previewView.showAr();
        } else if (what == 12) {
            previewView.hideAr();
        } else if (what == 99) {
            toolsBar.setVisibility(View.GONE);
        } else if (what == 100) {
            brightnessBar.setProgress(brightnessProgress);
            hueBar.setProgress(hueProgress);
        } else if (what == 1) { // synthesize and give result
            synthesizeAndSave();
        } else if (what == 91) {
            if (pageText.getVisibility() != View.VISIBLE) {
                pageText.setVisibility(View.VISIBLE);
                ViewAnimator.alpha(pageText, 0.0f, 1.0f, new DelayedAnimation(50L));
            }
        } else if (what == 92) {
            ViewAnimator.alpha(pageText, 1.0f, 0.0f, new HideArSceneViewTask(this, 30L));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.doneBtn:
                finishEditing();
                break;

            case R.id.cancelBtn:
                View view = getView(R.id.firstTipView);
                view.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ar_scene_edit);
        resultPath = null;
        // Missing bean, face-position data or photo path ends the activity before any state is set
        // up.
        arBean = (ArBean) getIntent().getSerializableExtra("ar");
        imagePath = getIntent().getStringExtra("path");
        if (arBean == null || arBean.getPos_info_face_recog() == null
                || imagePath == null) {
            showShort("图像加载失败，请稍后重试！");
            finishAnim();
            return;
        }
        // The sticker file name comes from the bean's image and id; a missing file ends the
        // activity.
        cachePath = Constant.IMAGE_CACHE_PATH + "/"
                + FileNameUtil.toFileName(arBean.getImage())
                + arBean.getId();
        if (!(new File(cachePath).exists())) {
            showShort("图像加载失败，请稍后重试！");
            finishAnim();
            return;
        }
        // Resets all face and bitmap state so detection and fitting start fresh.
        faceScanned = false;
        eyesDistance = 0;
        cachedBitmap = null;
        userPhoto = null;
        midPoint.set(0, 0);
        String[] values = arBean.getPos_info_face_recog().split(",");
        // ArInfo needs at least seven comma-separated values; with fewer, arInfo stays null and
        // the activity finishes.
        if (values.length >= 7) {
            arInfo = new ArInfo(values);
        }
        if (arInfo == null) {
            showShort("魔贴信息丢失，请选择其它魔贴！");
            finishAnim();
        } else {
            asyncLoader = new ImageLoader(this, 1, 1);
            // The async callback is registered before initViews so that later startAsyncTask calls
            // reach ArSceneEditTask.
            setAsynchronous(asyncCallback);
            initViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both can be null when onCreate returned early, hence the checks.
        if (taskQueue != null) {
            taskQueue.stop();
        }
        if (asyncLoader != null) {
            asyncLoader.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event finishes the activity with its animation; held-key repeats go
        // to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && 0 == event.getRepeatCount()) {
            finishAnim();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
        // A saved path here means the editor has returned: the temporary composite is deleted, and
        // the pose is restored so onOpen skips reprocessing.
        if (resultPath != null) {
            PribeLorApplication.cacheBool = false;
            FileHelper.deleteFile(resultPath);
            resultPath = null;
            returningFromEditor = true;
            updateArPose();
        }
    }

}
