/*
 * Represents a bitmap sticker and supplies the base JSON form for all element types. getJson
 * writes the geometry as fractions of the root size, along with scale, rotation, mirror flags and
 * type 2; subclasses add or overwrite keys. toEntity adds selection state, source path and bitmap
 * loading on top of the geometry read by EmojiElement. createView builds a BitmapStickerView from
 * all of this.
 */
package com.pribelor.magics.dto;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.pribelor.magics.utils.BitmapUtils;
import com.pribelor.magics.view.sticker.BitmapStickerView;
import com.pribelor.magics.view.sticker.StickerView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表情元素
 */
public class StickerElement extends EmojiElement {
    /** 原始文件地址*/
    public String srcFilePath;
    /**
     * Loaded in toEntity only for types 2 and 4.
     */
    public Bitmap bitmap;
    public String filePath, mImageUrl;                                      // 文件地址，图片地址

    public StickerElement() {

    }

    public StickerElement(Activity context) {
        super(context);
    }

    @Override
    public FrameLayout.LayoutParams createLayoutParams() {
        int width = getWidth(), height = getHeight();

        // If either size is 0, both come from the defaults; width 0 with height 200 gives 300 ×
        // 250, or the subclass's default height.
        if (width == 0 || height == 0) {
            width = getDefaultWidth();
            height = getDefaultHeight();
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = getLeftMargin();
        params.topMargin = getTopMargin();
        return params;
    }

    @Override
    public StickerView createView() {
        BitmapStickerView view = new BitmapStickerView(this);

        view.setFocusable(false);
        view.setBitmap(bitmap);
        view.setRestricationWidth(getRootViewWidth());
        view.setRestrictionHeight(getRootViewHeight());
        view.setOriginLayoutParams(createLayoutParams());
        view.setRotationDegree(getRotation());
        view.setScale(getScale());
        view.setReverseStatus(getReverseStatus());
        // Selection also decides whether the view is editable.
        view.setSelected(isSelected);
        view.setEditable(isSelected);

        return view;
    }

    @Override
    public JSONObject getJson() throws JSONException {
        // A fresh object; subclass getJson methods build on it, and a put on an existing key such
        // as emotion_type replaces its value.
        JSONObject json = new JSONObject();

        // Values are written as strings; toEntity reads them back with getDouble, which parses the
        // string.
        json.put("width", String.valueOf(mWidthProportion));
        json.put("height", String.valueOf(mHeightProportion));

        json.put("left", String.valueOf(mLeftProportion));
        json.put("top", String.valueOf(mTopProportion));

        json.put("xscale", String.valueOf(getScale()));         // 缩放
        json.put("yscale", String.valueOf(getScale()));

        json.put("emotion_type", String.valueOf(2));   // 2

        json.put("rotZ", String.valueOf(getRotation()));

        // Status 2 or 3 sets xmirror to -1, and status 1 or 3 sets ymirror to -1; status 0 writes
        // 1 for both.
        json.put("xmirror", String.valueOf(getReverseStatus() == 2 || getReverseStatus() == 3 ? -1 : 1));
        json.put("ymirror", String.valueOf(getReverseStatus() == 1 || getReverseStatus() == 3 ? -1 : 1));

        return json;
    }

    @Override
    public void toEntity(JSONObject json) throws JSONException {
        super.toEntity(json);

        if (!json.isNull("isSelected")) {
            isSelected = json.getBoolean("isSelected");
        }

        if (!json.isNull("src_filePath")) {
            srcFilePath = json.getString("src_filePath");
        }

        // emotion_type must be present whenever filePath is, or getInt throws.
        if (!json.isNull("filePath") && (json.getInt("emotion_type") == 2 || json.getInt("emotion_type") == 4)) {
            bitmap = BitmapUtils.loadBitmap(getContext(), json.getString("filePath"));
            filePath = json.getString("filePath");
        }
    }
}
