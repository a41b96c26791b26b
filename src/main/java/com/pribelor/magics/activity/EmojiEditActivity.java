/*
 * Runs an editor in which the user stacks face, image, GIF and text stickers inside a square
 * container, reorders and edits them, and saves the result for publishing. Each sticker view is
 * held both in stickerViews and as a child of stickerContainer at the same index. selectedView
 * marks the one being edited, and it decides which of the font, text and bubble fragments and
 * which face buttons are visible. New content arrives through activity results, through
 * applyIntent (run from onNewIntent or on first window focus), or through f_2 callbacks; each of
 * these builds an element, centers its view and registers this activity as the view's delegate.
 * Saving goes through GifGenerator, ending in onGifGenerated, or through task 2, ending in
 * onTaskResult, and both paths hand the output path and the serialized elements to
 * EmojiPublishActivity. The serialized state is also kept as a page cache in DaoSharedPreferences,
 * and initData restores that cache ahead of any JSON in the intent.
 */
package com.pribelor.magics.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.pribelor.magics.R;
import com.pribelor.magics.base.BaseActivity2;
import com.pribelor.magics.callback.FragmentCallback;
import com.pribelor.magics.db.DaoSharedPreferences;
import com.pribelor.magics.dialog.ConfirmDialog;
import com.pribelor.magics.dialog.EmojiEditTipsDialog;
import com.pribelor.magics.dialog.MaterialPopupWindow;
import com.pribelor.magics.dto.BubbleContext;
import com.pribelor.magics.dto.BubbleElement;
import com.pribelor.magics.dto.FaceElement;
import com.pribelor.magics.dto.GifElement;
import com.pribelor.magics.dto.LabelElement;
import com.pribelor.magics.dto.StickerElement;
import com.pribelor.magics.entity.MagicsSubContent;
import com.pribelor.magics.fragment.BaseFragment;
import com.pribelor.magics.fragment.BubbleFragment;
import com.pribelor.magics.fragment.FontFragment;
import com.pribelor.magics.fragment.TextInputFragment;
import com.pribelor.magics.helper.GifGenerateListener;
import com.pribelor.magics.helper.GifGenerator;
import com.pribelor.magics.helper.SubmitListenerImpl;
import com.pribelor.magics.net.RequestManager;
import com.pribelor.magics.utils.BitmapUtils;
import com.pribelor.magics.utils.DensityUtils;
import com.pribelor.magics.utils.ListUtils;
import com.pribelor.magics.utils.StringUtils2;
import com.pribelor.magics.utils.ToastUtils;
import com.pribelor.magics.view.sticker.BitmapStickerView;
import com.pribelor.magics.view.sticker.LabelEditDelegate;
import com.pribelor.magics.view.sticker.StickerDelegate;
import com.pribelor.magics.view.sticker.StickerItem;
import com.pribelor.magics.view.sticker.StickerView;
import com.c.a.a.a.b.f_2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dratatec.basic.AbStractLoadListenerImp;
import com.dratatec.basic.ActionListener;
import com.dratatec.basic.OnClickImpl;
import com.dratatec.basic.bean.BasicInternetRetBean;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.ViewMeasureUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as delegate for every sticker view it creates (StickerDelegate, plus LabelEditDelegate for
 * labels). It receives panel events through FragmentCallback and GIF rendering results through
 * GifGenerateListener.
 */
public class EmojiEditActivity extends BaseActivity2 implements FragmentCallback, GifGenerateListener, StickerDelegate, LabelEditDelegate {

    private static final String TAG = EmojiEditActivity.class.getSimpleName();

    /*是否为替换人脸*/static boolean replacingFace = false;

    /**
     * Set by switchFragment and cleared by hideFragment. The back key and bubble events branch on
     * which fragment it holds.
     */
    private Fragment                                  currentFragment;                        //当前正在显示的fragment
    /**
     * This and the two fragments below are created on their first switchFragment call, added to
     * R.id.frameLayout once, and afterwards only hidden and shown.
     */
    private TextInputFragment                          textFragment;                     //添加文字Fragment
    private BubbleFragment                          bubbleFragment;                    //气泡Fragment
    private FontFragment                          fontFragment;                      //字体窗口

    /**
     * Comes from the static save task. Its size becomes the saved size in saveEmoji. It is
     * recycled before being replaced, after a successful GIF render, and in onDestroy.
     */
    private Bitmap                                 previewBitmap;                           // 预览图

    /**
     * Output path of the latest save, set in onTaskResult or onGifGenerated. saveEmoji tests it
     * with StringUtils2.isGifPath to choose the fixed 360x360 size.
     */
    private String                                 savePath;

    private ImageButton                            saveButton;

    /**
     * Built on the first back request made while stickers exist, then reused.
     */
    private ConfirmDialog                        abandonDialog;                     //放弃对话框

    private EmojiEditTipsDialog                        tipsDialog;                       // tips dialog

    /*UI*/View                                   addMaterialButton;                // 添加素材按钮

    /*UI*/private View                                   faceEditLayout;                   // 换脸编辑layout

    /*UI*/private View                                   bottomLayout;

    /*UI*/private View                                   modifyFaceButton;                 // 更改头像button

    /*UI*/private View                                   modifyEditButton;

    /*UI*/ViewGroup                              stickerContainer;                 // 自定义控件container

    /*数据结构*/ArrayList<BitmapStickerView> stickerViews = new ArrayList<BitmapStickerView>();

    /*选中view*/BitmapStickerView         selectedView;

    /**
     * Created in initData with a load listener whose callbacks are empty. onDestroy cancels it.
     */
    SubmitListenerImpl                        contextHelper;                    // 提交数据
    /**
     * Seeded from preferences in initData. showTipsIfNeeded sets it to false the first time it
     * shows the face tip, so the tip appears at most once per editor instance.
     */
    private boolean                                 showFaceTips    = true;

    /**
     * Obtained in initViews. saveEmoji reads the BasicInternetRetBean that its saveEmoji call
     * returns directly, with code 0 meaning success.
     */
    private RequestManager                            emojiSaver;                      // 生成emoji帮助类

    /**
     * Used when any GifElement is present. Results come back through onGifGenerated, and onDestroy
     * stops and releases it.
     */
    private GifGenerator                            stickerHelper;                   // 生成gif帮助类

    /*页面缓存*/private String   pageCache;
    /**
     * Cleared when a save starts and set back when a save result arrives. While it is false,
     * onViewClick drops every click, including back and layering.
     */
    boolean                 canSave         = true /* 可以让用户点击save*/;
    /**
     * Lets onWindowFocusChanged apply the launch intent only once.
     */
    private boolean                 firstFocus      = true;
    /*添加素材操作*/private MaterialPopupWindow popup; // 添加素材对话框

    /**
     * Hands the base class three broadcast actions. Of these, onReceiveBroadcast handles only the
     * publish action.
     */
    public EmojiEditActivity() {
        super("broadcase:enoji_publish", "broadcase:loading_end_intent", "broadcase:loading_start_intent");
    }

    /* ********************************************** 业务逻辑 *********************************************** */
    public static void start(Activity activity) {
        // A null JSON leaves the extra out, so the editor opens with no server elements unless a
        // page cache exists.
        startWithJson(activity, (String) null);
    }

    public static void startWithFace(Activity from, FaceElement face) {
        // The face is read by applyIntent, either from onNewIntent or, for a new instance, on
        // first window focus.
        Intent localIntent = new Intent(from, EmojiEditActivity.class);
        localIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The element's context is cleared before the face is put into the Bundle as a
        // Serializable. applyIntent restores it with setContext(this) when the face arrives.
        face.setContext(null);
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra:face_key", face);
        localIntent.putExtras(bundle);
        from.startActivity(localIntent);
    }

    public static void startWithJson(Activity activity, String json) {
        Intent ii = new Intent(activity, EmojiEditActivity.class);
        Bundle bundle2 = new Bundle();
        if (!TextUtils.isEmpty(json)) {
            bundle2.putString("extra:json_key", json);
        }
        // Clears ImageLoader's memory cache on every launch that goes through this method.
        ImageLoader.getInstance().clearMemoryCache();
        ii.putExtras(bundle2);
        activity.startActivity(ii);
        activity.overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
    }

    /**
     * 应用intent
     */
    private void applyIntent(Intent data) {
        // Sizing keeps the bitmap's aspect ratio at a width of 360 unless the height would exceed
        // the screen width. Example: a 300x600 bitmap gives perc 2. With a screen width of 1080,
        // 720 is not greater than 1080, so the size is 360x720. With a screen width of 480, height
        // is capped at 480 and width becomes 360/(720/480) = 240.
        float designWidth = 360.0F;
        // 初始化数据
        Bundle arguments = data.getExtras();
        try {
            // 更改换脸组建
            if (arguments != null && arguments.containsKey("extra:face_key")) {
                FaceElement face = (FaceElement) arguments.getSerializable("extra:face_key");
                if (face != null) {
                    face.setContext(this);

                    // replacingFace is static and is set only by the modify-face button. Reading
                    // and clearing it here makes just the next incoming face count as a
                    // replacement. If nothing is selected, the face is added as a new sticker
                    // instead.
                    boolean replace = replacingFace;
                    replacingFace = false;
                    if (replace && selectedView != null) {
                        // 从换脸界面进入换脸替换
                        if (selectedView.getElement() instanceof FaceElement) {
                            showLoading();
                            // Called before the element is captured, so currentFace is read after
                            // the view has synced into it.
                            selectedView.syncElement();
                            final FaceElement currentFace = ((FaceElement) selectedView.getElement());
                            // Loading is shown first. FaceReplaceCallback hides it on both success
                            // and failure.
                            f_2.a().a(face.filePath, new FaceReplaceCallback(currentFace, face));
                        } else if (selectedView.getElement() instanceof GifElement) {
                            // For a selected GIF, the face's zip path from StringUtils2.getZipPath
                            // is passed on. GifFaceCallback then adds a new GIF sticker carrying
                            // only this face; the selected view is left in place.
                            f_2.a().a(StringUtils2.getZipPath(face.filePath),
                                    new GifFaceCallback(face));
                        }
                    } else {
                        Bitmap result = BitmapUtils
                                .loadBitmap(this, face.filePath);
                        // srcFilePath starts equal to filePath and is written as src_filePath when
                        // the state is serialized.
                        face.srcFilePath = face.filePath;
                        if (result != null) {
                            // perc is height over width, so 1.5 means the bitmap is half again as
                            // tall as it is wide. Adding 0.5 before each int cast below rounds to
                            // the nearest pixel.
                            float perc = (1f * result.getHeight()) / (result.getWidth() * 1f);
                            int screenWidth = AppUtils.getScreenWidth(this);
                            float screenHeight;
                            if (360.0F * perc > screenWidth) {
                                screenHeight = screenWidth;
                                designWidth = 360.0F / ((perc * 360.0F) / screenWidth);
                            } else {
                                screenHeight = perc * 360.0F;
                            }

                            face.bitmap = result;
                            face.setWidth((int) (designWidth + 0.5f));
                            face.setHeight((int) (screenHeight + 0.5f));
                            BitmapStickerView bitmapStickerView = (BitmapStickerView) face.createView();
                            centerView(bitmapStickerView);
                            bitmapStickerView.setDelegate(EmojiEditActivity.this);
                            stickerViews.add(bitmapStickerView);
                            stickerContainer.addView(bitmapStickerView);
                            // Goes through the double-tap handler, which selects the new view,
                            // hides any fragment (a face is not a StickerItem) and toggles
                            // replace-face on the view.
                            onContentDoubleTap(bitmapStickerView);
                        }
                    }

                }
            }
        } catch (Exception e) {
            // Any exception while handling the face (load, sizing or view creation) ends with
            // loading hidden and the change-face failure toast.
            hideLoading();
            showToast(getString(R.string.faild_change_face));
        }
    }

    /**
     * 替换面部回调
     */
    private final class FaceReplaceCallback extends f_2.a {
        /**
         * Holds the selected face element and the newly chosen face until f_2 reports back.
         */
        private final FaceElement currentFace;
        private final FaceElement newFace;

        FaceReplaceCallback(FaceElement currentFace, FaceElement newFace) {
            this.currentFace = currentFace;
            this.newFace = newFace;
        }

        @Override
        public void onSuccess(Object data) {
            hideLoading();
            // Only a Bitmap result is applied. The current element takes newFace's parameters and
            // the returned bitmap, and replaceFace then builds a fresh view from it.
            if (data instanceof Bitmap && currentFace != null && newFace != null) {
                currentFace.setParam(newFace);
                currentFace.bitmap = (Bitmap) data;
                replaceFace(currentFace);
            }
        }

        @Override
        public void onFailure(Throwable error, String message) {
            // On failure the selection is left unchanged; only the toast is shown.
            hideLoading();
            showToast(getString(R.string.faild_change_face));
        }

    }

    /**
     * gif替换人脸回调
     */
    private final class GifFaceCallback extends f_2.a {

        private final FaceElement newFace;

        GifFaceCallback(FaceElement newFace) {
            this.newFace = newFace;
        }

        @Override
        public void onSuccess(Object data) {
            // A non-String result is dropped without a toast.
            if (!(data instanceof String)) {
                return;
            }
            ArrayList<FaceElement> faces = new ArrayList<FaceElement>();
            faces.add(newFace);
            // The String result becomes the path handed to addGifSticker, along with a list
            // holding just the chosen face.
            addGifSticker(String.valueOf(data), faces);
        }

        @Override
        public void onFailure(Throwable error, String message) {
            hideLoading();
            showToast(getString(R.string.faild_change_face));
        }

    }

    private void addGifSticker(String faceData, ArrayList<FaceElement> faces) {
        // faceData is both passed to f_2 and kept in GifLoadCallback as the element's mImageUrl,
        // which serialization writes as image_url.
        f_2.a().a(faceData, new GifLoadCallback(faceData, faces));
    }

    /**
     * 加载gif素材回调
     */
    private final class GifLoadCallback extends f_2.a {
        private final String imageUrl;
        private final ArrayList<FaceElement> faces;

        GifLoadCallback(String imageUrl, ArrayList<FaceElement> faces) {
            this.imageUrl = imageUrl;
            this.faces = faces;
        }

        @Override
        public void onSuccess(Object data) {
            // A non-String result is dropped and no sticker is added.
            if (!(data instanceof String)) {
                return;
            }
            String gifPath = String.valueOf(data);
            GifElement gif = new GifElement();
            gif.setContext(EmojiEditActivity.this);
            gif.filePath = gifPath;
            gif.mImageUrl = imageUrl;
            // faces is null when the GIF comes from the magic-sticks result. mFaceLocation is then
            // not set here, and updateEditButtons hides the modify-face button when that list is
            // empty.
            if (faces != null) {
                gif.mFaceLocation = faces;
            }
            BitmapStickerView itemView = (BitmapStickerView) gif.createView();
            centerView(itemView);
            itemView.setDelegate(EmojiEditActivity.this);
            stickerViews.add(itemView);
            stickerContainer.addView(itemView);
            // The new GIF becomes the single selected and editable view.
            selectElement(itemView);
        }
    }

    private void addImageSticker(String filepath) {
        f_2.a().a(filepath, new ImageLoadCallback(filepath));
    }

    /**
     * 加载图片素材回调
     */
    private final class ImageLoadCallback extends f_2.a {
        private final String imageUrl;

        ImageLoadCallback(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Override
        public void onSuccess(Object data) {
            if (!(data instanceof String)) {
                return;
            }

            final String faceData = String.valueOf(data);
            StickerElement stickerElement = new StickerElement();
            stickerElement.setContext(EmojiEditActivity.this);
            stickerElement.filePath = faceData;
            // filePath and srcFilePath both start as the returned path, while mImageUrl keeps the
            // original input.
            stickerElement.srcFilePath = faceData;
            stickerElement.mImageUrl = imageUrl;
            Bitmap result = BitmapUtils
                    .loadBitmap(EmojiEditActivity.this, faceData);
            // If the file cannot be decoded, no element is added and no message is shown.
            if (result == null) {
                return;
            }

            // Sizing uses a design width of 480 capped by the screen width. Example: a 400x300
            // bitmap gives perc 0.75 and a height of 360, so the size is 480x360. A 100x300 bitmap
            // gives a height of 1440; on a 1080 screen the height is capped at 1080 and the width
            // becomes (int)(480/(1440/1080.0)) = 360.
            float perc = (1f * result.getHeight()) / (result.getWidth() * 1f);
            int designWidth = 480;
            int designHeight = (int) (perc * designWidth);
            int screenWidth = AppUtils.getScreenWidth(EmojiEditActivity.this);
            int screenHeight;
            if (designHeight > screenWidth) {
                screenHeight = screenWidth;
                designWidth = (int) (designWidth / ((perc * designWidth) / screenHeight));
            } else {
                screenHeight = designHeight;
            }

            stickerElement.bitmap = result;

            stickerElement.setWidth((int) (designWidth + 0.5f));
            stickerElement.setHeight((int) (screenHeight + 0.5f));
            BitmapStickerView bitmapStickerView = (BitmapStickerView) stickerElement.createView();
            centerView(bitmapStickerView);
            bitmapStickerView.setDelegate(EmojiEditActivity.this);
            stickerViews.add(bitmapStickerView);
            stickerContainer.addView(bitmapStickerView);
            selectElement(bitmapStickerView);

        }

    }

    /**
     * 将素材放到容器中间
     */
    private void centerView(StickerView view) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        // The margins come from the element's root view size. Example: a root width of 1080 and a
        // view width of 360 give a leftMargin of 360. The params are changed before the view is
        // added, so it is placed centered from the start.
        layoutParams.leftMargin = (view.getElement().getRootViewWidth() - layoutParams.width) / 2;
        layoutParams.topMargin = (view.getElement().getRootViewHeight() - layoutParams.height) / 2;
    }

    /**
     * 选中label
     */
    private void selectLabel(StickerItem labelElement) {
        // Selecting a label always opens the text-input fragment (type 2).
        selectElement(labelElement);
        switchFragment(2);
    }

    /**
     * 添加label *
     */
    private StickerItem addLabel() {
        // Labels are the only stickers that also get this activity as edit delegate. Like the
        // others, each is appended to both the list and the container so their indices stay
        // matched.
        StickerItem sticker = (StickerItem) new LabelElement(this).createView();
        centerView(sticker);
        sticker.setDelegate(this);
        sticker.setEditDelegate(this);
        stickerViews.add(sticker);
        stickerContainer.addView(sticker);
        return sticker;
    }

    /**
     * 保存emoji
     */
    final void saveEmoji(int status) {
        // status is passed unchanged to RequestManager.saveEmoji. Results are reported with
        // postToast, and a success also broadcasts broadcase:modify_emoticon. Any exception,
        // including a null result, produces the save-failure toast instead.
        try {
            // A generated GIF is saved at a fixed 360x360; any other path needs the preview bitmap
            // for its size. If neither holds, nothing is saved and no toast is shown.
            boolean isZip = StringUtils2.isGifPath(savePath);
            if (!isZip && previewBitmap != null) {
                BasicInternetRetBean ret = emojiSaver.saveEmoji(stickerViews, savePath,
                        previewBitmap.getWidth(), previewBitmap.getHeight(), status);
                if (ret.getCode() == 0) {
                    postToast(getString(R.string.success_save_emotiocon));
                    sendBroadcast(new Intent("broadcase:modify_emoticon"));
                } else {
                    postToast(ret.getError());
                }
            } else if (isZip) {
                BasicInternetRetBean ret = emojiSaver.saveEmoji(stickerViews, savePath, 360, 360, status);
                if (ret.getCode() == 0) {
                    postToast(getString(R.string.success_save_emotiocon));
                    sendBroadcast(new Intent("broadcase:modify_emoticon"));
                } else {
                    postToast(ret.getError());
                }
            }
        } catch (Exception e) {
            postToast(getString(R.string.faild_save_emotiocon));
        }
    }

    /**
     * 将当前分页信息序列化 *
     */
    private String serializeElements() {
        // Builds a JSON array with one object per sticker, in stacking order. Returns null when
        // the list is empty or when any step throws.
        try {
            if (!ListUtils.isEmpty(stickerViews)) {
                Iterator<BitmapStickerView> it = stickerViews.iterator();
                StickerView sticker1 = null;
                JSONArray array = new JSONArray();
                while (it.hasNext()) {
                    sticker1 = it.next();
                    // Each view is synced before its element's JSON is read, so the JSON reflects
                    // the view's current state.
                    sticker1.syncElement();

                    JSONObject obj = sticker1.getElement().getJson();
                    //添加所在路径
                    if (!(sticker1.getElement() instanceof LabelElement)) {
                        StickerElement element = (StickerElement) sticker1.getElement();
                        obj.put("filePath", element.filePath);
                        obj.put("image_url", element.mImageUrl);
                        obj.put("src_filePath",
                                element.srcFilePath);
                    }
                    //记录是否选中
                    boolean isSelected = selectedView == sticker1;
                    obj.put("isSelected", isSelected);
                    array.put(obj);
                }
                return array.toString();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null result makes onSaveInstanceState skip the cache write, so an existing cache is
        // kept.
        return null;
    }

    /**
     * 重置可以编辑的组建 *
     */
    final void deselectAll() {
        // Clears selection, editability and replace-face on every view before dropping
        // selectedView. Runs on container touch, delete, save and back.
        for (BitmapStickerView v : stickerViews) {
            v.setSelected(false);
            v.setEditable(false);
            v.setReplaceFaceEnabled(false);
        }
        selectedView = null;
        hideFragment();
        // Hiding the face buttons and showing the bottom bar brings the screen back to its
        // no-selection state.
        faceEditLayout.setVisibility(View.INVISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 选中某个EmojiMaterial *
     */
    private void selectElement(BitmapStickerView sticker) {
        BitmapStickerView localekl;
        // Tapping the view that is already selected changes nothing, so the tip and buttons are
        // not re-evaluated.
        if (!sticker.isSelected()) {

            int size = stickerViews.size();
            for (int i = 0; i < size; i++) {
                localekl = stickerViews.get(i);
                final boolean equals = localekl == sticker;

                if (equals) {
                    faceEditLayout
                            .setVisibility(sticker instanceof StickerItem ? View.INVISIBLE
                                    : View.VISIBLE);
                    // selectedView is updated first so the tip check sees the new selection;
                    // the visibility just set also keeps labels from triggering the tip.
                    selectedView = sticker;
                    showTipsIfNeeded();
                } else {
                    // Views losing the selection also lose replace-face mode; the chosen view
                    // keeps whatever mode it had.
                    localekl.setReplaceFaceEnabled(false);
                }
                localekl.setSelected(equals);
                localekl.setEditable(equals);
            }
            // Set again after the loop so selectedView holds the sticker even if it is not in
            // stickerViews. updateEditButtons then reads it.
            selectedView = sticker;
            updateEditButtons();
        }
    }

    /**
     * 替换人脸 *
     */
    private void replaceFace(FaceElement newBitmapFilePath) {
        // Acts only when selectedView is found in the list. The new view takes the old index in
        // both the container and the list, so the stacking order stays the same, and it becomes
        // the editable selection.
        int size = stickerViews.size();
        // 找到目标的那个
        for (int i = 0; i < size; i++) {
            boolean isTargetBitmap = selectedView == stickerViews.get(i);
            if (isTargetBitmap) {
                stickerContainer.removeView(selectedView);
                selectedView = (BitmapStickerView) newBitmapFilePath.createView();
                selectedView.setDelegate(this);
                selectedView.setEditable(true);
                stickerContainer.addView(selectedView, i);
                stickerViews.set(i, selectedView);
                break;
            }
        }
    }

    /**
     * 切换Fragment *
     */
    public synchronized void switchFragment(int type) {
        // The previous fragment is hidden in the same transaction that shows the new one, so only
        // one panel is visible at a time.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            fragmentTransaction.hide(currentFragment);
        }
        // Type 1 is the font panel, 2 is text input and 3 is the bubble picker. Any other type
        // leaves currentFragment unchanged and shows it again.
        switch (type) {
            case 1: {
                if (fontFragment == null) {
                    fontFragment = new FontFragment();
                    fontFragment.setCallback(this);
                    fragmentTransaction.add(R.id.frameLayout, fontFragment);
                }
                if (selectedView instanceof StickerItem) {
                    fontFragment.setSticker((StickerItem) selectedView);
                }
                currentFragment = fontFragment;
            }
            break;
            case 2: {
                if (textFragment == null) {
                    textFragment = new TextInputFragment();
                    textFragment.setCallback(this);
                    fragmentTransaction.add(R.id.frameLayout, textFragment);
                } else {
                    if (selectedView instanceof StickerItem) {
                        StickerItem labelElement = (StickerItem) selectedView;
                        textFragment.setText((labelElement.getText()));
                    }
                }
                currentFragment = textFragment;
            }
            break;
            case 3: {
                if (bubbleFragment == null) {
                    bubbleFragment = new BubbleFragment();
                    bubbleFragment.setCallback(this);
                    fragmentTransaction.add(R.id.frameLayout, bubbleFragment);
                }
                if (selectedView instanceof StickerItem) {
                    StickerItem labelElement = (StickerItem) selectedView;
                    LabelElement element = (LabelElement) labelElement.getElement();
                    // Pre-selects the label's current default bubble in the picker when the label
                    // has a bubble.
                    if (element != null && element.mTextBubble != null) {
                        bubbleFragment.setSelectedBubble(element.mTextBubble.default_bubble);
                    }
                }
                currentFragment = bubbleFragment;
            }
            break;
            default:
                break;
        }
        // The bottom bar is hidden while a panel shows. hideFragment and deselectAll make it
        // visible again.
        bottomLayout.setVisibility(View.INVISIBLE);
        fragmentTransaction.show(currentFragment);
        fragmentTransaction.commit();
    }

    /**
     * 隐藏当前Fragment *
     */
    private void hideFragment() {
        if (currentFragment != null) {
            // The font panel is closed before it is hidden, so it does not stay open behind the
            // fragment.
            if (currentFragment == fontFragment) {
                fontFragment.closePanel();
            }
            FragmentTransaction windowEffectTransaction = getSupportFragmentManager().beginTransaction();
            windowEffectTransaction.hide(currentFragment);
            windowEffectTransaction.commit();
            currentFragment = null;
        }
        bottomLayout.setVisibility(View.VISIBLE);
        // The keyboard is hidden even when no fragment was showing.
        AppUtils.hideKeyboard(this);
    }

    /**
     * gif生成结果
     */
    @Override
    public void onGifGenerated(int status, Object data) {
        // Runs for every render result. It turns GIF playback back on for all GIF views and
        // re-enables saving before acting on status.
        hideLoading();
        int size = stickerViews.size();
        for (int i = 0; i < size; i++) {
            BitmapStickerView bitmapStickerView = stickerViews.get(i);
            if (bitmapStickerView.getElement() instanceof GifElement) {
                bitmapStickerView.setGifEnabled(true);
            }
        }
        //点击事件
        canSave = true;
        saveButton.setClickable(true);
        // Status 1 means failure and only shows a toast. Status 2 carries the output path in data.
        switch (status) {
            case 1:
                ToastUtils.show(this, R.string.faild_generate_gif);
                break;
            case 2:
                savePath = String.valueOf(data);
                if (previewBitmap != null) {
                    // The old preview is dropped after a GIF render. A later saveEmoji with this
                    // GIF path therefore takes the fixed 360x360 branch.
                    previewBitmap.recycle();
                    previewBitmap = null;
                }
                EmojiPublishActivity.start(this, savePath, serializeElements(), 3);
                break;
            default:
                break;
        }
    }

    @Override
    public void onContentClicked(BitmapStickerView selelctedView) {
        // A content click selects the view and then acts as a modify-face button click. That opens
        // the face chooser in replacement mode, unless a save is in progress.
        selectElement(selelctedView);
        onViewClick(modifyFaceButton);
    }

    @Override
    public void onContentDoubleTap(BitmapStickerView selectedView) {
        // The first double tap on an unselected view selects it. Labels open the font panel; other
        // views close any panel.
        if (!selectedView.isSelected()) {
            selectElement(selectedView);
            if (EmojiEditActivity.this.selectedView instanceof StickerItem) {
                switchFragment(1);
            } else {
                hideFragment();
            }
        }
        // Each double tap flips replace-face mode, including the one that just selected the view.
        selectedView.setReplaceFaceEnabled(selectedView.isReplaceFaceEnabled() ? false : true);
    }

    /**
     * 删除素材
     */
    @Override
    public void onDeleteClicked(BitmapStickerView selectedView) {
        // The view is removed from both the container and the list before it is released. When the
        // last sticker goes, the page cache is cleared so a new session starts empty.
        stickerContainer.removeView(selectedView);
        stickerViews.remove(selectedView);
        selectedView.release();
        deselectAll();
        if (ListUtils.isEmpty(stickerViews)) {
            DaoSharedPreferences.getInstance().setEmojiEditPageCache("");
        }
    }

    /**
     * 翻转素材
     */
    @Override
    public void onLeftTop(BitmapStickerView selectedView) {
        // Toggles between 2 and 0. Example: status 0 or 1 becomes 2, and 2 becomes 0.
        if (selectedView.getReverseStatus() == 2) {
            selectedView.setReverseStatus(0);
        } else {
            selectedView.setReverseStatus(2);
        }
    }

    @Override
    protected synchronized void onReceiveBroadcast(Context paramContext, Intent paramIntent) {
        super.onReceiveBroadcast(paramContext, paramIntent);
        // Only the publish action is handled. Its int extra "data", 0 when missing, is forwarded
        // as task 3.
        String str = "broadcase:enoji_publish";
        if (str.equals(paramIntent.getAction())) {
            postTask(3, paramIntent.getIntExtra("data", 0));
        }
    }

    @Override
    protected void onTaskResult(int toDoId, Object data) {
        super.onTaskResult(toDoId, data);
        switch (toDoId) {
            // Task 2 is the static save started by the save button. data must be an Object[]
            // holding the preview bitmap at index 0 and the save path at index 1.
            case 2: // 生成预览图
                if (data instanceof Object[] && stickerContainer != null) {
                    Object[] dataArray = (Object[]) data;
                    if (previewBitmap != null) {
                        previewBitmap.recycle();
                        previewBitmap = null;
                    }
                    previewBitmap = (Bitmap) dataArray[0];
                    savePath = String.valueOf(dataArray[1]);
                    canSave = true;
                    EmojiPublishActivity.start(this, savePath,
                            serializeElements(), 3);
                }
                // The save button is made clickable again whether or not the result matched.
                // canSave is restored only inside the branch above.
                saveButton.setClickable(true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onEvent(int paramInt) {
        super.onEvent(paramInt);
        switch (paramInt) {
            // Event 1 only hides the bottom bar.
            case 1:
                bottomLayout.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onViewClick(View v) {
        super.onViewClick(v);
        // canSave is false from the start of a save until its result arrives, so every button here
        // is ignored during that time.
        if (!canSave) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_btn:
                onBackRequested();
                break;
            case R.id.add_material_btn:
                showMaterialPopup();
                break;
            case R.id.add_gif_ll:
                dismissMaterialPopup();
                // The limits are two GIF stickers, five image stickers (faces and images) and four
                // text labels. Each is checked before the matching picker opens.
                if (countGifs() >= 2) {
                    showToast("Gif标签不能超过2个");
                } else {
                    EmojiChooseGifActivity.start(this, 6);
                }
                break;
            case R.id.add_image_ll:
                dismissMaterialPopup();
                if (countImages() >= 5) {
                    showToast("图片标签不能超过5个");
                } else {
                    // The face chooser opens 300 ms after the popup is dismissed, not at once.
                    stickerContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EmojiChooseFaceActivity.start(EmojiEditActivity.this,
                                    2);
                        }
                    }, 300L);
                }
                break;
            case R.id.add_magics_ll:
                dismissMaterialPopup();
                startActivityForResult(new Intent(EmojiEditActivity.this, MagicSticksActivity.class), 7);
                overridePendingTransition(R.anim.push_bottom_in, R.anim.fade_out);
                break;
            case R.id.modify_face_btn:
                // Sets the static flag that makes applyIntent treat the next incoming face as a
                // replacement for the selected view.
                replacingFace = true;
                EmojiChooseFaceActivity.start(this, -1);
                break;
            case R.id.modify_edit_btn:
                editFace();
                break;
            case R.id.add_text_btn:
                if (countLabels() >= 4) {
                    showToast("文字标签不能超过4个");
                } else {
                    selectLabel(addLabel());
                }
                break;
            case R.id.save_btn:
                if (ListUtils.isEmpty(stickerViews)) {
                    showToast(getString(R.string.please_enter_emotiocon_element));
                } else {
                    // Saving is locked, and every view is deselected and made non-editable, before
                    // the stickers go to the GIF renderer or to task 2.
                    canSave = false;
                    deselectAll();
                    saveButton.setClickable(false);
                    hideFragment();

                    // Any GifElement sends the save through GifGenerator, which ends in
                    // onGifGenerated. Otherwise task 2 runs and ends in onTaskResult.
                    if (hasGifElement()) {
                        stickerHelper.setContainer(stickerContainer);
                        stickerHelper.setStickers(stickerViews);
                        stickerHelper.start();
                        showLoading();
                    } else {
                        startTask(2);
                    }
                }
                break;
            case R.id.quesition_mark_btn:
                showTips();
                break;
            case R.id.emoji_hierarchy_up_btn:
                moveElementUp();
                break;
            case R.id.emoji_hierarchy_down_btn:
                moveElementDown();
                break;
            default:
                break;
        }
    }

    /**
     * 显示提示图
     */
    public void showTips() {
        // Opening the tips, whether by hand or on first launch, clears the first-time flag, so
        // initData will not show them automatically again.
        if (tipsDialog == null) {
            tipsDialog = new EmojiEditTipsDialog(this);
        }
        DaoSharedPreferences.getInstance().setEmojiEditTipsIsFrist(false);
        tipsDialog.show();
    }

    /**
     * 是否包含gif组建 *
     */
    private boolean hasGifElement() {
        // Syncs each view's element before checking its type. Syncing stops at the first GIF
        // found.
        int size = stickerViews.size();
        boolean sh = false;
        for (int i = 0; i < size; i++) {
            stickerViews.get(i).syncElement();
            if (stickerViews.get(i).getElement() instanceof GifElement) {
                sh = true;
                break;
            }
        }
        return sh;
    }

    /**
     * 显示添加素材
     */
    private void showMaterialPopup() {
        // The popup and its three option rows are built on first use and then reused. Each row
        // routes its click through onViewClick.
        if (popup == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.emoji_edit_popwindow, null);
            View addGifLayout = contentView.findViewById(R.id.add_gif_ll);
            View addImageLayout = contentView.findViewById(R.id.add_image_ll);
            View addMagicsLayout = contentView.findViewById(R.id.add_magics_ll);
            addImageLayout.setOnClickListener(this);
            addGifLayout.setOnClickListener(this);
            addMagicsLayout.setOnClickListener(this);
            // The popup is half the screen width and 136 dp tall, and each option row is 45 dp
            // tall.
            ViewMeasureUtil.setSize(contentView.findViewById(R.id.root_view), AppUtils.getScreenWidth(this) / 2, DensityUtils.dip2px(this, 136.0F));
            ViewMeasureUtil.setSize(addGifLayout, AppUtils.getScreenWidth(this) / 2, DensityUtils.dip2px(this, 45.0F));
            ViewMeasureUtil.setSize(addImageLayout, AppUtils.getScreenWidth(this) / 2, DensityUtils.dip2px(this, 45.0F));
            ViewMeasureUtil.setSize(addMagicsLayout, AppUtils.getScreenWidth(this) / 2, DensityUtils.dip2px(this, 45.0F));
            popup = new MaterialPopupWindow(this, contentView);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    addMaterialButton.setSelected(false);
                }
            });
        }
        addMaterialButton.setSelected(true);
        int[] location = new int[2];
        addMaterialButton.getLocationOnScreen(location);
        popup.setAnimationStyle(R.style.emoji_pop_window_style);
        // The popup is placed at the button's screen position raised by its own 136 dp height, so
        // its bottom meets the button's top. Example: a button at y = 1800 px on a 3x density
        // screen gives y = 1800 - 408 = 1392.
        popup.showAtLocation(addMaterialButton, Gravity.NO_GRAVITY, location[0],
                location[1] - DensityUtils.dip2px(this, 136.0F));
    }

    /**
     * 隐藏添加素材弹窗
     */
    private void dismissMaterialPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * 编辑脸 *
     */
    private void editFace() {
        // Only face elements can be adjusted. AdjustActivity opens with the selected face element.
        if (selectedView != null && selectedView.getElement() instanceof FaceElement) {
            AdjustActivity.start(this, 2, 3, (FaceElement) selectedView.getElement());
        }
    }

    /**
     * 将素材下移一层 *
     */
    private void moveElementDown() {
        // Swaps the selected view with the one below it in both the container and the list,
        // relying on list index matching child index. Example: [A,B,C] with B selected becomes
        // [B,A,C]. After the swap the view sits at i-1, so later iterations do not match it again.
        if (selectedView != null) {
            int size = stickerViews.size();
            for (int i = 0; i < size; i++) {
                if (selectedView == stickerViews.get(i) && i != 0) {
                    //选中position和InsertPosition
                    int insertPosition = i - 1;
                    stickerContainer.removeView(selectedView);
                    stickerContainer.addView(selectedView, insertPosition);
                    stickerViews.set(i, stickerViews.get(i - 1));
                    stickerViews.set(i - 1, selectedView);
                }
            }
        }
    }

    /**
     * 移动元素上移一层
     */
    private void moveElementUp() {
        // The mirror of moveElementDown. Example: [A,B,C] with B selected becomes [A,C,B]. The top
        // view (index size-1) does not move.
        if (selectedView != null) {
            int size = stickerViews.size();
            for (int i = 0; i < size; i++) {
                if (selectedView == stickerViews.get(i) && i != size - 1) {
                    //选中position和InsertPosition
                    int insertPosition = i + 1;
                    stickerContainer.removeView(selectedView);
                    stickerContainer.addView(selectedView, insertPosition);
                    stickerViews.set(i, stickerViews.get(i + 1));
                    stickerViews.set(i + 1, selectedView);
                    break;
                }
            }
        }
    }

    @Override
    protected void initViews() {
        // Looks up views and wires click listeners. The layering, save and face buttons all end in
        // onViewClick.
        addMaterialButton = findView(R.id.add_material_btn);
        saveButton = (ImageButton) findView(R.id.save_btn);
        faceEditLayout = findView(R.id.modify_face_rl);
        bottomLayout = findView(R.id.bottom_ll);
        modifyFaceButton = findView(R.id.modify_face_btn);
        modifyEditButton = findView(R.id.modify_edit_btn);
        setClickListener(R.id.back_btn);
        setClickListener(R.id.add_material_btn);
        setClickListener(R.id.add_text_btn);
        setClickListener(R.id.quesition_mark_btn);
        setClickListener(R.id.save_btn);
        setClickListener(R.id.modify_face_btn);
        setClickListener(R.id.modify_edit_btn);
        setClickListener(R.id.emoji_hierarchy_up_btn);
        setClickListener(R.id.emoji_hierarchy_down_btn);
        stickerContainer = (ViewGroup) findView(R.id.stick_rl);
        // Returning true consumes the whole gesture on empty canvas, so ACTION_UP reaches this
        // listener. A tap on the empty canvas then deselects everything.
        stickerContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    deselectAll();
                    hideFragment();
                }
                return true;
            }
        });
        emojiSaver = RequestManager.getInstance(this);

        // The sticker container is made square, with each side equal to the screen width.
        ViewMeasureUtil.setSize(stickerContainer, AppUtils.getScreenWidth(this), AppUtils.getScreenWidth(this));
    }

    @Override
    protected void initData() {
        // 监听提交任务
        BubbleContext context = new BubbleContext(this);
        // The obtained list itself is not read here. Instead, every existing label element gets
        // this activity as context again and is set back on its view.
        context.setDelegate(new BubbleContext.Delegate() {

            @Override
            public void onUserLogin() {
            }

            @Override
            public void onElementsObtained(final List<BubbleElement> elements) {
                int size = EmojiEditActivity.this.stickerViews.size();
                for (int i = 0; i < size; i++) {
                    BitmapStickerView stickerView = EmojiEditActivity.this.stickerViews
                            .get(i);
                    if (stickerView.getElement() instanceof LabelElement) {
                        LabelElement labelElement = (LabelElement) stickerView
                                .getElement();
                        labelElement.setContext(EmojiEditActivity.this);
                        ((StickerItem) stickerView).setElement(labelElement);
                    }
                }
            }
        });

        contextHelper = new SubmitListenerImpl(this);
        contextHelper.setLoadListener(new AbStractLoadListenerImp<List<MagicsSubContent>>() {

            @Override
            public void beforeLoad() {
            }

            @Override
            public void loadSuccess(List<MagicsSubContent> arraylist, Integer pageNo, Boolean result) {

            }
        });

        // 对页面进行初始化
        Bundle intentData = getIntent().getExtras();
        // A non-empty page cache takes precedence: the intent's JSON is ignored and no loading
        // indicator is shown for it.
        if (!TextUtils.isEmpty(pageCache)) {
            context.getElementByCache(pageCache);
        } else if (intentData != null
                && intentData.containsKey("extra:json_key")) {
            showLoading();
            context.getElementsForServer((intentData
                    .getString("extra:json_key")));
        }
        // 初始化数据
        setAsynchronous(new EmojiEditAsyncCallback(this));
        setReady(true);
        setActionListener(listener);
        // With no stickers the face-edit layout starts hidden.
        if (ListUtils.isEmpty(stickerViews)) {
            faceEditLayout.setVisibility(View.INVISIBLE);
        }
        stickerHelper = new GifGenerator(this);
        stickerHelper.setListener(this);

        // The first-time face tip and the first-time edit tips are tracked by separate preference
        // flags.
        showFaceTips = DaoSharedPreferences.getInstance().isFristEmojiImageTips();
        if (DaoSharedPreferences.getInstance().isFristEmojiEditTips()) {
            showTips();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Faces sent later through startWithFace arrive here.
        applyIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cache is written only when there is something to save. Clearing it is left to
        // delete, abandon and publish.
        final String data = serializeElements();
        if (!TextUtils.isEmpty(data)) {
            DaoSharedPreferences.getInstance().setEmojiEditPageCache(
                    data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An exception from the base onCreate is printed, and setup continues anyway.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cache is read before the layout is set.
        pageCache = DaoSharedPreferences.getInstance().getEmojiEditPageCache();
        setContentView(R.layout.emoji_edit);
    }

    /**
     * 全局接听器
     */
    ActionListener listener = new ActionListener() {

        // The listener registered in initData; its callback does nothing.
        @Override
        public void onActionCallBack(int requestCode, int responseCode,
                                     Object dataObj) {
        }
    };

    private void showTipsIfNeeded() {
        // Shows the face tip only while the face buttons are visible, the tip is still allowed,
        // and the selection is not a label. It then opens EmojiEditTipsActivity anchored on the
        // modify-face button.
        if (faceEditLayout.getVisibility() == View.VISIBLE && showFaceTips
                && !(selectedView instanceof StickerItem)) {
            showFaceTips = false;
            EmojiEditTipsActivity.start(this, modifyFaceButton, 5);
        }
    }

    private void updateEditButtons() {
        // A face shows the modify-face button only when all four landmark coordinates are present.
        // A GIF hides the edit button and shows modify-face only if it has face locations. Other
        // element types leave modify-face as it was.
        if (selectedView != null) {
            modifyEditButton.setVisibility(View.VISIBLE);
            if (selectedView.getElement() instanceof FaceElement) {
                FaceElement faceElement = (FaceElement) (selectedView
                        .getElement());
                if (faceElement.mouthCoor != null
                        && faceElement.chinCoor != null
                        && faceElement.leftEyesCoor != null
                        && faceElement.rightEyesCoor != null) {
                    modifyFaceButton.setVisibility(View.VISIBLE);
                } else {
                    modifyFaceButton.setVisibility(View.GONE);
                }
            } else if (selectedView.getElement() instanceof GifElement) {
                modifyEditButton.setVisibility(View.GONE);
                GifElement gif = (GifElement) selectedView.getElement();
                boolean isEmpty = ListUtils
                        .isEmpty(gif.mFaceLocation);
                if (isEmpty) {
                    modifyFaceButton.setVisibility(View.GONE);
                } else {
                    modifyFaceButton.setVisibility(View.VISIBLE);
                }

            }
        } else {
            modifyFaceButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases every sticker view before clearing the list and recycles any preview bitmap. It
        // then cancels pending loads and stops the GIF generator before calling super.
        if (!ListUtils.isEmpty(stickerViews)) {
            for (BitmapStickerView stickerView : stickerViews) {
                stickerView.release();
            }
            stickerViews.clear();
        }
        if (previewBitmap != null) {
            previewBitmap.recycle();
        }
        // 取消任务
        if (contextHelper != null) {
            contextHelper.cancel();
        }
        stickerContainer = null;
        // 取消任务
        stickerHelper.stop();
        stickerHelper.release();
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are acted on only for RESULT_OK, and super is called afterwards.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 2: // 编辑脸
                    // The adjusted face's parameters are copied onto the selected face element,
                    // which is set back on the view with replace-face enabled. The face buttons
                    // are then refreshed.
                    FaceElement face = (FaceElement) data.getExtras()
                            .getParcelable("data");
                    if (selectedView != null
                            && selectedView.getElement() instanceof FaceElement) {
                        FaceElement getFace = (FaceElement) selectedView
                                .getElement();
                        getFace.setParam(face);
                        selectedView.setReplaceFaceEnabled(true);
                        selectedView.setElement(getFace);
                        updateEditButtons();
                    }
                    break;
                case 3: // 发布结果
                    // When the extra is missing, the default value is not 2, so nothing happens.
                    // Only a value of 2 clears the cache and returns to EmojiListActivity with
                    // CLEAR_TOP.
                    int type = data.getIntExtra("data", 234243);
                    if (type == 2) {
                        DaoSharedPreferences.getInstance().setEmojiEditPageCache(
                                "");
                        Intent intent = new Intent(this, EmojiListActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_right_in,
                                R.anim.fade_out);
                    }
                    break;
                // Request code 5 matches the one passed to EmojiEditTipsActivity.start. Its result
                // replays the modify-face click.
                case 5:
                    onViewClick(modifyFaceButton);
                    break;
                // Request code 6 matches the one passed to EmojiChooseGifActivity.start. Both
                // extras are required before the GIF and its face locations are added.
                case 6:
                    Bundle extras = data.getExtras();
                    if (extras != null
                            && extras.containsKey("extra:gif_location_key")
                            && extras.containsKey("extra:gif_filePath")) {
                        addGifSticker(extras.getString("extra:gif_filePath"),
                                (ArrayList) extras.getSerializable("extra:gif_location_key"));
                    }
                    break;
                case 7:
                    // Request code 7 comes from MagicSticksActivity. A zip URL becomes a GIF
                    // sticker and anything else an image sticker, and each is checked against its
                    // limit first. Returning at a limit also skips the super call below.
                    MagicsSubContent sticker = (MagicsSubContent) data.getParcelableExtra("data");
                    if (sticker != null) {
                        if (StringUtils2.isZip(sticker.getImageUrl())) {
                            if (countGifs() >= 2) {
                                showToast("Gif标签不能超过2个");
                                return;
                            }
                            addGifSticker(sticker.getImageUrl(), null);
                            break;
                        }
                        if (countImages() >= 5) {
                            showToast("图片标签不能超过5个");
                            return;
                        }
                        addImageSticker(sticker.getImageUrl());
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Reached from the abandon dialog's confirm action. onKeyDown consumes the hardware back
        // key itself.
        super.onBackPressed();
    }

    private void onBackRequested() {
        // 如果没有添加素材直接返回到主页面
        if (ListUtils.isEmpty(stickerViews)) {
            exit();
        } else {
            if (abandonDialog == null) {
                abandonDialog = new ConfirmDialog(this);
                abandonDialog.setTitle(R.string.emoji_abandon_edit);
                abandonDialog.setConfirmText(R.string.abandon);
                abandonDialog.setOnConfirmListener(new OnClickImpl() {

                    @Override
                    public void afterClick(View v, Object obj) {
                        DaoSharedPreferences.getInstance().setEmojiEditPageCache(
                                "");
                        onBackPressed();
                    }
                });
            }
            abandonDialog.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the first back press, the bubble picker steps back to the font panel and any other
        // panel just clears the selection. With no panel showing, back leads to the abandon flow.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (currentFragment != null && currentFragment == bubbleFragment) {
                hideFragment();
                switchFragment(1);
            } else if (currentFragment != null) {
                deselectAll();
            } else {
                deselectAll();
                onBackRequested();
            }
        }
        // Back is consumed by returning true without calling super; other keys go to the base
        // handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * 获取文字数量
     */
    public int countLabels() {
        // Counts label views by view type (StickerItem) rather than by element type.
        int count = 0;
        if (!ListUtils.isEmpty(stickerViews)) {
            Iterator<BitmapStickerView> ier = stickerViews.iterator();
            while (ier.hasNext()) {
                BitmapStickerView select = ier.next();
                if (select instanceof StickerItem) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * 获取图片数量
     */
    public int countImages() {
        // Counts only face and image elements. GIFs and labels are excluded, so the five-image
        // limit covers both faces and images.
        int count = 0;
        if (!ListUtils.isEmpty(stickerViews)) {
            Iterator<BitmapStickerView> ier = stickerViews.iterator();
            while (ier.hasNext()) {
                BitmapStickerView select = ier.next();
                if (!(select.getElement() instanceof GifElement)) {
                    if (!(select.getElement() instanceof LabelElement)) {
                        if (select.getElement() instanceof FaceElement
                                || select.getElement() instanceof StickerElement) {
                            count++;
                        }
                    }
                }
            }
        }
        return count;
    }

    /**
     * 获取GIF数量
     */
    public int countGifs() {
        // Used for the limit of two GIF stickers in both the menu and the magic-sticks result.
        int count = 0;
        if (!ListUtils.isEmpty(stickerViews)) {
            Iterator<BitmapStickerView> ier = stickerViews.iterator();
            while (ier.hasNext()) {
                BitmapStickerView select = ier.next();
                if (select.getElement() instanceof GifElement) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The launch intent is applied on the first focus rather than in onCreate, and later focus
        // changes skip it.
        if (firstFocus) {
            this.firstFocus = false;
            this.applyIntent(getIntent());
        }
    }

    /**
     * 字体修改，颜色修改，气泡修改
     */
    @Override
    public void onFragmentEvent(BaseFragment source, Object... params) {
        // params[0] is the event code, read by parsing its string form. For the text panel, 1 sets
        // the label text from params[1] and 4 switches to the font panel.
        if (source == textFragment) {
            switch (Integer.parseInt(String.valueOf(params[0]))) {
                case 1:
                    if (selectedView instanceof StickerItem) {
                        final StickerItem sticker = (StickerItem) selectedView;
                        String text = (String) params[1];
                        sticker.setText(text);
                    }
                    break;
                case 4:
                    switchFragment(1);
                    break;
                default:
                    break;
            }
        } else if (source == fontFragment) {
            switch (Integer.parseInt(String.valueOf(params[0]))) {
                case 1:
                    String fontName = String.valueOf(params[1]);
                    if (selectedView instanceof StickerItem) {
                        final StickerItem sticker = (StickerItem) selectedView;
                        sticker.setFontName(fontName);
                    }
                    break;
                case 4:
                    // Font size arrives in dp and is converted to pixels before being applied.
                    float labelFontSize = Float.parseFloat(String
                            .valueOf(params[1]));
                    if (selectedView instanceof StickerItem) {
                        final StickerItem sticker = (StickerItem) selectedView;
                        sticker.setTextSize(DensityUtils.dip2px(this,
                                labelFontSize));
                    }
                    break;
                case 6:
                    BubbleElement element = (BubbleElement) params[1];
                    if (selectedView instanceof StickerItem) {
                        final StickerItem sticker = (StickerItem) selectedView;
                        sticker.setFontName(element.text_font);
                        // The bubble's alpha is a fraction scaled to 0-255, and r, g and b are
                        // truncated to ints. Example: alpha 0.5 gives (int)127.5 = 127.
                        sticker.setTextColor(Color.argb(
                                (int) (255f * element.text_color.alpha),
                                (int) element.text_color.r,
                                (int) element.text_color.g,
                                (int) element.text_color.b));
                        sticker.setTextSize(DensityUtils.dip2px(this,
                                element.text_font_size));
                        sticker.setTextBubble(element);
                        // Bubbles with ids "1" and "2" keep the font panel open. Any other bubble
                        // closes it and opens the bubble picker.
                        if (fontFragment != null
                                && currentFragment == fontFragment
                                && !"1".equals(element.id)
                                && !"2".equals(element.id)) {
                            fontFragment.closePanel();
                            switchFragment(3);
                        }
                    }
                    break;
                case 2:
                    moveElementUp();
                    break;
                case 3:
                    moveElementDown();
                    break;
                default:
                    break;
            }
        } else {
            // 选择气泡
            if (currentFragment == bubbleFragment) {
                // Events from any other source are handled only while the bubble picker is
                // current. Code 1 returns to the font panel, and code 2 stores params[1] as the
                // label's default bubble id and reapplies the bubble.
                switch (Integer.parseInt(String.valueOf(params[0]))) {
                    case 1:
                        switchFragment(1);
                        break;
                    case 2:
                        final String bubbleId = String.valueOf(params[1]);
                        if (selectedView instanceof StickerItem) {
                            final StickerItem sticker = (StickerItem) selectedView;
                            LabelElement labelElement = (LabelElement) sticker
                                    .getElement();
                            BubbleElement bubble = labelElement.mTextBubble;
                            if (bubble != null) {
                                bubble.default_bubble = bubbleId;
                                sticker.setTextBubble(bubble);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onLabelClicked(StickerItem sticker) {
        // Only a label that is already selected reopens text input. The font panel, if showing, is
        // closed first.
        if (sticker.isSelected()) {
            if (currentFragment == fontFragment) {
                fontFragment.closePanel();
            }
            selectLabel(sticker);
        }
    }
}
