/*
 * Describes a text sticker: its text, font, size, colors, alignment and an optional speech bubble.
 * createView builds an editable-size StickerItem rather than a bitmap view. getJson extends the
 * StickerElement JSON with type 1 and writes the text size in dp and colors as 0–1 fractions.
 * toEntity reverses those conversions and matches the bubble by id against the bubble list from
 * BubbleContext.
 */
package com.pribelor.magics.dto;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;

import com.pribelor.magics.utils.ColorUtils;
import com.pribelor.magics.utils.DensityUtils;
import com.pribelor.magics.utils.ListUtils;
import com.pribelor.magics.view.sticker.StickerItem;
import com.pribelor.magics.view.sticker.StickerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文字元素。
 * 本类用于记录文字信息
 */
public class LabelElement extends StickerElement {
    /**
     * Codes stored in the JSON text_align field; getJson and toEntity map them to and from Gravity
     * values.
     */
    public static final int TEXT_ALIGN_LEFT = 0;
    public static final int TEXT_ALIGN_CENTER = 1;
    public static final int TEXT_ALIGN_RIGHT = 2;

    public static final int MAX_TEXT_SIZE = 48;
    public static final int MIN_TEXT_SIZE = 10;
    private static final int DEFAULT_TEXT_SIZE = 24;

    public String mFontName;                                        // 文字字体
    public int mTextColor = Color.BLACK;                            // 文字颜色
    /**
     * Field initializers run after super(context), so getContext() is already set when 24 dp is
     * converted to pixels.
     */
    public float mTextSize = DensityUtils.dp2px(getContext(), DEFAULT_TEXT_SIZE);   // 文字尺寸
    public int mTextGravity = Gravity.CENTER;                       // 文字对齐
    public int mTextBackgroundColor = Color.TRANSPARENT;            // 背景颜色
    public String mText;
    public BubbleElement mTextBubble;                                     // 文字气泡

    /**
     * Loaded from BubbleContext the first time toEntity meets a bubble, then reused by later calls
     * on this element.
     */
    private List<BubbleElement> mBubbleDataSource = new ArrayList<>();

    public LabelElement(Activity context) {
        super(context);
        // Replaces the 250 px default; StickerElement.createLayoutParams uses it when the width or
        // height is still 0.
        setDefaultHeight(DensityUtils.dp2px(getContext(), 38f));
    }

    @Override
    public StickerView createView() {
        // Does not call the superclass; text is drawn by a StickerItem instead of a bitmap view.
        StickerItem view = new StickerItem(this);

        view.setOriginLayoutParams(createLayoutParams());
        view.setEditable(false);    // 不可编辑文字
        view.setChangeSizeEnabled(true);

        view.setRotationDegree(getRotation());
        view.setScale(getScale());

        view.setRectBackground(mTextBackgroundColor);
        view.setFocusable(true);

        view.setText(mText);
        view.setTextSize(mTextSize);
        view.setTextColor(mTextColor);
        view.setTextGravity(mTextGravity);
        // Limits the item to the root size, the same bounds the geometry proportions refer to.
        view.setRestricationWidth(getRootViewWidth());
        view.setRestrictionHeight(getRootViewHeight());
        view.setFontName(mFontName);
        view.setTextBubble(mTextBubble);
        view.setReverseStatus(getReverseStatus());

        return view;
    }

    @Override
    public JSONObject getJson() throws JSONException {
        JSONObject json = super.getJson();
        // Any exception inside is printed and swallowed, so a partly filled object can be
        // returned.
        try {
            json.put("emotion_type", String.valueOf(1));
            json.put("text", TextUtils.isEmpty(mText) ? "" : mText);
            json.put("font_name", mFontName);
            // Stored in dp, so the value does not depend on the density of the device that wrote
            // it.
            json.put("font_size", String.valueOf(DensityUtils.px2dp(getContext(), mTextSize)));

            int textAlign;
            // Only exact LEFT, CENTER or RIGHT match; any other gravity value is saved as left.
            switch (mTextGravity) {
                case Gravity.LEFT:
                    textAlign = TEXT_ALIGN_LEFT;
                    break;
                case Gravity.CENTER:
                    textAlign = TEXT_ALIGN_CENTER;
                    break;
                case Gravity.RIGHT:
                    textAlign = TEXT_ALIGN_RIGHT;
                    break;
                default:
                    textAlign = TEXT_ALIGN_LEFT;
                    break;
            }
            json.put("text_align", String.valueOf(textAlign));

            JSONObject text_color = new JSONObject();
            int[] node = ColorUtils.getColorComponents(mTextColor);
            // Each channel is scaled to 0–1; a channel of 128 is written as "0.5019608".
            text_color.put("r", String.valueOf(node[0] * 1.0f / 0xff * 1.00f));
            text_color.put("g", String.valueOf(node[1] * 1.0f / 0xff * 1.00f));
            text_color.put("b", String.valueOf(node[2] * 1.0f / 0xff * 1.00f));
            // The text color alpha is always written as 1, whatever alpha mTextColor holds.
            text_color.put("alpha", String.valueOf(1));

            json.put("text_color", text_color);

            JSONObject text_bg_color = new JSONObject();
            int[] bg = ColorUtils.getColorComponents(mTextBackgroundColor);
            text_bg_color.put("r", String.valueOf(bg[0] * 1.0f / 0xff * 1.00f));
            text_bg_color.put("g", String.valueOf(bg[1] * 1.0f / 0xff * 1.00f));
            text_bg_color.put("b", String.valueOf(bg[2] * 1.0f / 0xff * 1.00f));
            // Unlike the text color, the background keeps its real alpha, for example 0 for the
            // transparent default.
            text_bg_color.put("alpha", String.valueOf(Color.alpha(mTextBackgroundColor) * 1.0f / 0xff));

            json.put("text_bg_color", text_bg_color);

            if (mTextBubble != null) {
                json.put("bubble_id", mTextBubble.id);
                json.put("bubble_direction", mTextBubble.default_bubble);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public void toEntity(JSONObject json) throws JSONException {
        super.toEntity(json);
        // The text key is required; getString throws JSONException if it is missing.
        mText = json.getString("text");

        mFontName = json.isNull("font_name") ? null : json.getString("font_name");

        // The cast truncates, so a font_size of 13.7 becomes 13 dp before it is converted to
        // pixels.
        mTextSize = DensityUtils.dp2px(getContext(), (int) json.getDouble("font_size"));

        // An unknown code leaves mTextGravity at its previous value, which is CENTER by default.
        switch (json.getInt("text_align")) {
            case TEXT_ALIGN_LEFT:
                mTextGravity = Gravity.LEFT;
                break;
            case TEXT_ALIGN_CENTER:
                mTextGravity = Gravity.CENTER;
                break;
            case TEXT_ALIGN_RIGHT:
                mTextGravity = Gravity.RIGHT;
                break;
        }

        JSONObject text_color = json.getJSONObject("text_color");
        // Fractions are scaled back and truncated; an alpha of 0.5 gives 127, and 1.0 gives 255.
        mTextColor = Color.argb(
                (int) (text_color.getDouble("alpha") * 0xff),
                (int) (text_color.getDouble("r") * 0xff),
                (int) (text_color.getDouble("g") * 0xff),
                (int) (text_color.getDouble("b") * 0xff));

        JSONObject text_bg_color = json.getJSONObject("text_bg_color");
        mTextBackgroundColor = Color.argb(
                (int) (text_bg_color.getDouble("alpha") * 0xff),
                (int) (text_bg_color.getDouble("r") * 0xff),
                (int) (text_bg_color.getDouble("g") * 0xff),
                (int) (text_bg_color.getDouble("b") * 0xff));

        if (!json.isNull("bubble_id") && !json.isNull("bubble_direction")) {
            // Fills the cache only once; later calls reuse the same list and the same element
            // objects.
            if (ListUtils.isEmpty(mBubbleDataSource)) {
                mBubbleDataSource.clear();
                BubbleContext bubbleContext = new BubbleContext(getContext());
                mBubbleDataSource.addAll(bubbleContext.getBubbleList());
            }

            // Every matching id is visited, so the last match wins. Its default_bubble is changed
            // on the cached element itself.
            for (BubbleElement element : mBubbleDataSource) {
                if (element.id.equals(json.getString("bubble_id"))) {
                    element.default_bubble = json.getString("bubble_direction");
                    mTextBubble = element;
                }
            }
        }

    }
}
