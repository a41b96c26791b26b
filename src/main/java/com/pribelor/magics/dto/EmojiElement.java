/*
 * Models one element placed on a canvas. Its position, size, rotation, scale and flip are stored
 * both as pixels and as fractions of a root layout size. Each setter stores the pixel value and
 * recomputes the fraction. A getter whose pixel value is still 0 derives it as fraction × root and
 * caches it, so an element restored from fractional JSON gains pixel sizes on first read.
 * createLayoutParams and createView turn the geometry into FrameLayout margins and a StickerView.
 * toEntity reads fractions from JSON; getJson here returns null and is overridden by
 * StickerElement.
 */
package com.pribelor.magics.dto;

import android.app.Activity;
import android.widget.FrameLayout;

import com.pribelor.magics.view.sticker.StickerView;
import com.dratatec.basic.util.AppUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class EmojiElement implements Serializable {
    private static final String TAG = EmojiElement.class.getSimpleName();
    public static final int ELEMENT_TYPE_TEXT = 1;
    public static final int ELEMENT_TYPE_IMAGE = 2;
    public static final int ELEMENT_TYPE_GIF = 3;                   // 动图
    public static final int ELEMENT_TYPE_FACE = 4;                   // 人脸
    public static final int PRIVACY_PUBLIC = 0;                     // 公开
    public static final int PRIVACY_PRIVATE = 1;                    // 私有
    public static final int DEFAULT_ELEMENT_WIDTH = 300;            // 默认宽
    private static final int DEFAULT_ELEMENT_HEIGHT = 250;          // 默认高

    public boolean isSelected;                           // 是否选中状态

    private float left, top;                                        // 左，上边距
    private int width, height;                                      // 大小
    private int mRootViewHeight;                                    // 整体根布局的高度
    private int mRootViewWidth;                                     // 整体根布局的宽度
    private int mDefaultWidth = DEFAULT_ELEMENT_WIDTH;              // 默认宽度
    private int mDefaultHeight = DEFAULT_ELEMENT_HEIGHT;            // 默认高度
    private float mRotation;                                        // 旋转
    private float mScale = 1.0f;                                    // 缩放
    private int mReverseStatus;                                      // 0:正常, 1:上下翻转, 2:左右翻转, 3:上下 & 左右翻转

    /**
     * Null when built with the no-arg constructor; it is passed to AppUtils.getScreenWidth for the
     * root-size fallback and is used by subclasses for density and bitmap loading.
     */
    private Activity mContext;

    // 相对根布局的比例
    protected float mLeftProportion, mTopProportion;
    /**
     * Fractions of the root width or height, for example 0.25 of a 1080 px root is 270 px. The
     * setters write them, the lazy getters read them, and StickerElement.getJson serializes them.
     */
    protected float mWidthProportion, mHeightProportion;

    public EmojiElement() {
        initConfiguration();
    }

    public EmojiElement(Activity context) {
        mContext = context;
        initConfiguration();
    }

    /**
     * Seeds both root sizes from the screen, so the setters can divide by a nonzero root before
     * setRootViewHeight or setRootViewWidht is called.
     */
    private void initConfiguration() {
        mRootViewWidth = AppUtils.getScreenWidth(mContext);
        mRootViewHeight = AppUtils.getScreenWidth(mContext);
    }

    /**
     * 生成 LayoutParams
     */
    public FrameLayout.LayoutParams createLayoutParams() {
        // getWidth, getHeight and the margin getters may compute and cache pixel values here from
        // the proportions.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getWidth(), getHeight());
        params.leftMargin = getLeftMargin();
        params.topMargin = getTopMargin();
        return params;
    }

    /**
     * 根据数据生成界面
     *
     * @return View
     */
    public StickerView createView() {
        // The view receives this element itself, so the view and this object refer to the same
        // data.
        StickerView view = new StickerView(this);
        view.setFocusable(false);
        view.setOriginLayoutParams(createLayoutParams());
        view.setRotationDegree(mRotation);
        view.setScale(mScale);
        return view;
    }

    public Activity getContext() {
        return mContext;
    }

    protected int getDefaultHeight() {
        return mDefaultHeight;
    }

    protected int getDefaultWidth() {
        return mDefaultWidth;
    }

    /**
     * Zero means unset; root 1080 with proportion 0.25 gives (int) 270.0 = 270, which is cached. A
     * real height of 0 is recomputed on every call.
     */
    public int getHeight() {
        // 尚未设置时按比例计算
        if (height == 0) {
            height = (int) (getRootViewHeight() * mHeightProportion);
        }
        return height;
    }

    /**
     * The base element has no JSON form; StickerElement builds the object that its subclasses
     * extend.
     */
    public JSONObject getJson() throws JSONException {
        return null;
    }

    /**
     * left is kept as a float and truncated only on return, so 33.9 gives a margin of 33.
     */
    public int getLeftMargin() {
        // 尚未设置时按比例计算
        if (left == 0f) {
            left = getRootViewWidth() * mLeftProportion;
        }
        return (int) left;
    }

    /**
     * 翻转状态
     */
    public int getReverseStatus() {
        return mReverseStatus;
    }

    public int getRootViewHeight() {
        // A root size of 0 falls back to AppUtils.getScreenWidth, so proportions never divide by a
        // zero root.
        return mRootViewHeight == 0 ? AppUtils.getScreenWidth(getContext()) : mRootViewHeight;
    }

    public int getRootViewWidth() {
        return mRootViewWidth == 0 ? AppUtils.getScreenWidth(getContext()) : mRootViewWidth;
    }

    public float getRotation() {
        return mRotation;
    }

    public float getScale() {
        return mScale;
    }

    public int getTopMargin() {

        // 尚未设置时按比例计算
        if (top == 0f) {
            top = getRootViewHeight() * mTopProportion;
        }
        return (int) top;
    }

    public int getWidth() {

        // 尚未设置时按比例计算
        if (width == 0) {
            width = (int) (getRootViewWidth() * mWidthProportion);
        }
        return width;
    }

    public void setContext(Activity context) {
        mContext = context;
    }

    protected void setDefaultHeight(int height) {
        mDefaultHeight = height;
    }

    protected void setDefaultWidth(int width) {
        mDefaultWidth = width;
    }

    public void setHeight(int h) {
        // Clamped to the root height; with a root of 1080, setHeight(1500) stores 1080 and
        // proportion 1.0, while setHeight(540) stores 540 and 0.5.
        height = h > getRootViewHeight() ? getRootViewHeight() : h;
        mHeightProportion = (height * 1.00f / getRootViewHeight()) * 1.00f;
    }

    public void setLeft(int l) {
        left = l;
        // Not clamped, so the proportion may be negative or above 1 for positions off the root.
        mLeftProportion = left * 1.00f / getRootViewWidth();
    }

    public void setReverseStatus(int status) {
        mReverseStatus = status;
    }

    /**
     * Changing a root size later does not rescale pixel values that are already cached and
     * nonzero; only unset values use the new root.
     */
    public void setRootViewHeight(int rootHeight) {
        mRootViewHeight = rootHeight;
    }
    public void setRootViewWidht(int rootWidth) {
        mRootViewWidth = rootWidth;
    }

    public void setRotation(float rotation) {
        mRotation = rotation;
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    public void setTop(int t) {
        top = t;
        mTopProportion = top * 1.00f / getRootViewHeight();
    }

    public void setWidth(int w) {
        width = w > getRootViewWidth() ? getRootViewWidth() : w;
        mWidthProportion = (width * 1.00f / getRootViewWidth()) * 1.00f;
    }

    /**
     * 从Json数据，转化为实体
     *
     * @param json json数据
     */
    public void toEntity(JSONObject json) throws JSONException {
        // The JSON holds fractions; + 0.5 rounds the pixel value, so 0.2504 × 1080 = 270.43 gives
        // 270. setWidth then recomputes the stored fraction from that 270.
        setWidth((int) (json.getDouble("width") * getRootViewWidth() + 0.5));
        setHeight((int) (json.getDouble("height") * getRootViewHeight() + 0.5));

        setLeft((int) (json.getDouble("left") * getRootViewWidth() + 0.5));
        setTop((int) (json.getDouble("top") * getRootViewHeight() + 0.5));

        // Only yscale is read and applied to both axes; StickerElement.getJson writes the same
        // value to xscale and yscale.
        setScale((float) json.getDouble("yscale"));
        setRotation((float) json.getDouble("rotZ"));
        // Only xmirror is consulted: -1 gives status 2 (left-right flip), and any other value
        // gives 0.
        setReverseStatus(json.getInt("xmirror") == -1 ? 2 : 0);
    }
}
