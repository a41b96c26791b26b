/*
 * Lets the user cut part of an image with rectangle (type 1) or freehand (type 2) clip paths, then
 * saves the result. The image at the path from the launch extras is loaded once, after the first
 * window focus, and each bitmap that arrives in onBitmapLoaded becomes the new originalBitmap on
 * screen. Each finished clip is recorded in stickers and sent with the current bitmap to
 * CropPresenter, whose result comes back through onBitmapLoaded again. Saving shrinks the bitmap
 * to at most 720 px wide, writes it to a WebP path and hands that path to AdjustActivity. The
 * processing flag blocks every button while a save is running.
 */
package com.pribelor.magics.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.base.BaseActivity;
import com.pribelor.magics.callback.BitmapCallback;
import com.pribelor.magics.common.FileCommon;
import com.pribelor.magics.db.DaoSharedPreferences;
import com.pribelor.magics.dialog.TipsDialog;
import com.pribelor.magics.presenter.CropPresenter;
import com.pribelor.magics.utils.BitmapUtils;
import com.pribelor.magics.utils.DensityUtils;
import com.pribelor.magics.view.sticker.ClipDelegate;
import com.pribelor.magics.view.sticker.ClipImageView;
import com.pribelor.magics.view.sticker.ClipPath;
import com.pribelor.magics.view.sticker.MagnifierView;
import com.c.a.a.a.b.f_2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.util.ViewMeasureUtil;

import java.util.ArrayList;

public class CustomCropImageActivity extends BaseActivity implements BitmapCallback, ClipDelegate {

    private static final String TAG = CustomCropImageActivity.class.getSimpleName();

    ClipImageView clipImageView;
    MagnifierView magnifierView;

    private float contentWidth;
    private float clipWidth;

    private TextView rectButton;
    private TextView handButton;
    private TextView restoreButton;
    private RelativeLayout contentLayout;


    String imagePath;
    Bitmap originalBitmap;
    Bitmap croppedBitmap;
    private TipsDialog tipsDialog;

    /**
     * Set to the number of recorded clips after each one and lowered by restoreLast; restoring
     * does nothing while it is 0.
     */
    private int historyIndex = 0;
    /**
     * Every completed clip path in order; its size drives the restore button's look.
     */
    private ArrayList<ClipPath> stickers = new ArrayList<ClipPath>();
    AsyncCallback asyncListener = new CropLoadingListener(this);

    private CropPresenter cropPresenter;
    /**
     * Makes onWindowFocusChanged measure the views and load the image only the first time focus
     * changes.
     */
    private boolean firstLayout = true;
    /**
     * True from the save click until saveBitmap ends; onViewClick ignores every click while it is
     * set.
     */
    private boolean processing = false;
    /**
     * Read from the launch extras and passed on unchanged to AdjustActivity.
     */
    private int handlerType;

    public CustomCropImageActivity() {
        // Passes two broadcast action names to BaseActivity.
        super("broadcase:loading_end_intent", "broadcase:loading_start_intent");
    }

    /**
     * The path goes under "extra:key" and the handler type under "extra:handler_type", the keys
     * initData reads; the caller gets a result for requestCode.
     */
    public static void launch(Activity activity, String path, int requestCode, int handlerType) {
        Intent intent = new Intent(activity, CustomCropImageActivity.class);
        Bundle extras = new Bundle();
        extras.putString("extra:key", path);
        extras.putInt("extra:handler_type", handlerType);
        intent.putExtras(extras);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_crop_image);
    }

    @Override
    protected void initViews() {
        contentLayout = (RelativeLayout) getView(R.id.content_rl);
        clipImageView = (ClipImageView) getView(R.id.clip_image);
        clipImageView.setDelegate(this);
        magnifierView = (MagnifierView) getView(R.id.magnifier_view);

        rectButton = (TextView) getView(R.id.rect_btn);
        handButton = (TextView) getView(R.id.hand_btn);

        setOnClickListener(R.id.rect_btn);
        setOnClickListener(R.id.hand_btn);
        setOnClickListener(R.id.save_btn);
        setOnClickListener(R.id.tips_btn);

        restoreButton = (Button) getView(R.id.restore_btn);

        setOnClickListener(R.id.restore_btn);
    }

    @Override
    protected void initData() {
        // Clears ImageLoader's memory cache before a full-size image is loaded for cropping.
        ImageLoader.getInstance().clearMemoryCache();
        Bundle extras = getIntent().getExtras();
        // Without a path there is nothing to crop, so the screen closes.
        if (extras != null && extras.containsKey("extra:key")) {
            setAsynchronous(asyncListener);
            handlerType = extras.getInt("extra:handler_type");
            cropPresenter = new CropPresenter(this);
            // Crop results from the presenter arrive in onBitmapLoaded.
            cropPresenter.setCallback(this);
            imagePath = extras.getString("extra:key");
            refreshClipType();
        } else {
            finish();
        }
    }

    /**
     * The dialog is created on first use and reused; showing it also clears the first-time flag,
     * so onWindowFocusChanged does not show it on its own again.
     */
    public void showTips() {
        if (tipsDialog == null) {
            tipsDialog = new TipsDialog(this);
        }
        DaoSharedPreferences.getInstance().setEmojiCropTipsIsFrist(false);
        tipsDialog.show();
    }

    /**
     * Selects the button that matches the view's current clip type; a type other than 1 or 2
     * leaves neither selected.
     */
    public void refreshClipType() {
        rectButton.setSelected(false);
        handButton.setSelected(false);
        switch (clipImageView.getClipType()) {
            case 1:
                rectButton.setSelected(true);
                break;

            case 2:
                handButton.setSelected(true);
                break;
        }
    }

    private void updateRestoreButton() {
        // The selected icon shows while at least one clip is recorded and can be undone.
        if (stickers.size() > 0) {
            restoreButton.setBackgroundResource(R.mipmap.custom_crop_restore_selected_ic);
        } else {
            restoreButton.setBackgroundResource(R.mipmap.custom_crop_restore_default_ic);
        }
    }

    @Override
    protected void onViewClick(View v) {
        if (!processing) {
            super.onViewClick(v);
            switch (v.getId()) {
                case R.id.rect_btn:
                    // The current path is cleared before the type changes, so a half-drawn shape
                    // of the old type is not kept.
                    clipImageView.clear();
                    clipImageView.setClipType(1);
                    refreshClipType();
                    break;
                case R.id.hand_btn:
                    clipImageView.clear();
                    clipImageView.setClipType(2);
                    refreshClipType();
                    break;
                case R.id.save_btn:
                    processing = true;
                    showLoading();
                    startAsyncTask(1);
                    break;
                case R.id.restore_btn:
                    // The button stays unclickable until the next bitmap reaches onBitmapLoaded,
                    // so a second undo cannot start while a crop is running.
                    v.setClickable(false);
                    restoreLast();
                    break;
                case R.id.tips_btn:
                    showTips();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Bitmaps are removed from both views before they are recycled, so neither view draws a
        // recycled bitmap.
        clipImageView.setImageBitmap(null);
        magnifierView.setImageBitmap(null);
        if (originalBitmap != null) {
            originalBitmap.recycle();
        }
        if (croppedBitmap != null) {
            croppedBitmap.recycle();
        }
        MemoryCacheUtils.removeFromCache("file://" + imagePath,
                ImageLoader.getInstance().getMemoryCache());
        System.gc();
        super.onDestroy();
    }

    private void restoreLast() {
        // Needs both a non-zero history index and a recorded clip. The last clip is dropped, and
        // croppedBitmap is cropped again with all remaining paths at once through setPaths.
        if (this.historyIndex != 0) {
            if (this.stickers.size() != 0) {
                this.historyIndex--;
                this.stickers.remove(this.stickers.size() - 1);
                updateRestoreButton();
                if (!croppedBitmap.isRecycled()) {
                    cropPresenter.setBitmap(croppedBitmap);
                    cropPresenter.setPaths(stickers);
                    cropPresenter.crop();
                }
            }
        }
    }

    private void fitClipView(Bitmap bitmap) {
        // Scales the view to the image's aspect ratio, first at full clip width, then limits it to
        // the measured content height. Example: a 1000x2000 bitmap gives ratio 2.0; with clipWidth
        // 600 the height is 1200. With a content height of 900, 1200 > 900, so ratio = 2.0*600/900
        // ≈ 1.333, height = 900, width = 600/1.333 = 450. Sizes are rounded to the nearest pixel.
        float originalRatio = bitmap.getHeight() * 1.0f / bitmap.getWidth() * 1.0f;
        float height = originalRatio * clipWidth;
        float width = clipWidth;
        if (height > contentWidth) {
            float ratio = originalRatio * clipWidth / contentWidth;
            height = contentWidth;
            width = clipWidth / ratio;
        }
        ViewMeasureUtil.setSize(clipImageView, (int)(width + 0.5f), (int)(height + 0.5f));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (firstLayout) {
            // Views have their sizes only after layout, so they are measured here and not in
            // initData; contentWidth holds the content layout's height.
            contentWidth = ViewMeasureUtil.getHeight(contentLayout);
            clipWidth = ViewMeasureUtil.getWidth(clipImageView);
            // The image is loaded only now, after clipWidth and contentWidth are known, because
            // fitClipView needs both.
            f_2.a().a("file://" + imagePath, new ClipLoadCallback(this));
            if (DaoSharedPreferences.getInstance().isFristEmojiCropTips()) {
                showTips();
            }
            firstLayout = false;
        }
    }

    @Override
    public void onClipTooSmall() {
        showShort("画的图太小了,尝试画大点吧");
    }

    final void saveBitmap() {
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            Bitmap finish = originalBitmap;
            // Only bitmaps wider than 720 px are scaled, keeping the aspect ratio: a 1440x720
            // bitmap gives ratio 0.5 and is saved as 720x360. Narrower bitmaps are saved as they
            // are.
            if (originalBitmap.getWidth() > 720) {
                float ratio = originalBitmap.getHeight() * 1.0f / (originalBitmap.getWidth() * 1.0f);
                finish = Bitmap.createScaledBitmap(originalBitmap, 720, (int) Math.floor(ratio * 720), true);
            }
            String webpPath = FileCommon.getInstance().getWebpPathAndName();
            boolean saveSuccess = BitmapUtils.save(finish, webpPath);
            // Loading and the processing flag are reset whether or not the save worked.
            hideLoading();
            processing = false;
            if (!saveSuccess) {
                postShowShort(getString(R.string.local_favorite_error));
            } else {
                // On success the saved WebP path goes to AdjustActivity with the same handler
                // type, and this screen closes.
                AdjustActivity.startWithPath(this, webpPath, -1, handlerType);
                finishAnim();
            }
        } else {
            // With no usable bitmap the save ends quietly, but the flag is still reset so the
            // buttons work again.
            hideLoading();
            processing = false;
        }
    }

    @Override
    public synchronized void onBitmapLoaded(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            // Clipping is allowed only when both sides are more than 15 dp, so a tiny crop result
            // cannot be clipped again.
            clipImageView.setCanClip(bitmap.getWidth() > DensityUtils.dp2px(this, 15.0F) && bitmap.getHeight() > DensityUtils.dp2px(this, 15.0F));
            restoreButton.setClickable(true);
            // The view lets go of the old bitmap before it may be recycled below.
            clipImageView.setImageBitmap(null);
            // The previous originalBitmap is recycled only when more than one clip is recorded;
            // otherwise it is kept.
            if (originalBitmap != null && stickers.size() > 1) {
                originalBitmap.recycle();
            }
            originalBitmap = bitmap;
            fitClipView(originalBitmap);
            clipImageView.setImageBitmap(bitmap);
            clipImageView.setHeightRatio(bitmap.getHeight() * 1.0f / bitmap.getWidth() * 1.0f);
            // The view is reset and its path cleared for the new bitmap, so the next clip starts
            // from nothing.
            clipImageView.markReset();
            clipImageView.clear();
            if (!bitmap.isRecycled()) {
                magnifierView.setBitmap(bitmap);
            }
            magnifierView.setDrawMagnifier(false);
        }
    }

    @Override
    public void onClipMove(float focusX, float focusY, ClipPath path) {
        // In rectangle mode the magnifier is given the current originalBitmap again before each
        // move.
        if (clipImageView.getClipType() == 1 && !originalBitmap.isRecycled()) {
            magnifierView.setBitmap(originalBitmap);
        }
        magnifierView.setDrawMagnifier(true);
        magnifierView.updatePath(focusX, focusY, path);
    }

    @Override
    public synchronized void onClipComplete(ClipPath path) {
        // A new ClipPath set from the closed path is stored, not the path object itself. Each crop
        // applies only this newest path to the current originalBitmap, which already holds the
        // earlier crops.
        path.close();
        ClipPath newPath = new ClipPath();
        newPath.set(path);
        stickers.add(newPath);
        historyIndex = stickers.size();
        updateRestoreButton();
        if (!originalBitmap.isRecycled()) {
            cropPresenter.setBitmap(originalBitmap);
            cropPresenter.setPath(path);
            cropPresenter.crop();
        }
    }
}
