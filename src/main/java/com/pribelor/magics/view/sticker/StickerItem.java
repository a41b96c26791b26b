package com.pribelor.magics.view.sticker;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pribelor.magics.dto.BubbleContext;
import com.pribelor.magics.dto.BubbleElement;
import com.pribelor.magics.dto.BubbleMargin;
import com.pribelor.magics.dto.EmojiElement;
import com.pribelor.magics.dto.LabelElement;

/**
 * A text label sticker: its text in a font, size, colour and alignment, on a background colour or
 * inside a speech bubble. A tap goes to the LabelEditDelegate when one is set.
 */
public class StickerItem extends BitmapStickerView {

	private final TextView textView;

	private LabelEditDelegate editDelegate;

	private boolean changeSizeEnabled = true;

	private String fontName;

	private BubbleElement textBubble;

	private int textGravity;

	private int rectBackgroundColor;

	public StickerItem(LabelElement element) {
		super(element);
		textView = new TextView(getContext());
		textView.setGravity(Gravity.CENTER);
		addView(textView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		if (element != null) {
			textGravity = element.mTextGravity;
			rectBackgroundColor = element.mTextBackgroundColor;
		}
	}

	public void setEditDelegate(LabelEditDelegate editDelegate) {
		this.editDelegate = editDelegate;
	}

	@Override
	protected void onContentTap() {
		if (editDelegate != null) {
			editDelegate.onLabelClicked(this);
		} else {
			super.onContentTap();
		}
	}

	/**
	 * With false the label keeps its size: the turn-and-scale handle does nothing.
	 */
	public void setChangeSizeEnabled(boolean changeSizeEnabled) {
		this.changeSizeEnabled = changeSizeEnabled;
	}

	@Override
	protected boolean canChangeSize() {
		return changeSizeEnabled;
	}

	public String getText() {
		return textView.getText().toString();
	}

	public void setText(String text) {
		textView.setText(text);
	}

	/**
	 * Size in pixels.
	 */
	public void setTextSize(float size) {
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	public void setTextColor(int color) {
		textView.setTextColor(color);
	}

	public void setTextGravity(int gravity) {
		this.textGravity = gravity;
		textView.setGravity(gravity | Gravity.CENTER_VERTICAL);
	}

	/**
	 * A font family name; null is the default font.
	 */
	public void setFontName(String fontName) {
		this.fontName = fontName;
		textView.setTypeface(fontName == null ? Typeface.DEFAULT : Typeface.create(fontName, Typeface.NORMAL));
	}

	public void setRectBackground(int color) {
		this.rectBackgroundColor = color;
		textView.setBackgroundColor(color);
	}

	/**
	 * Puts the text into the bubble's picture for its side, inset by the side's text margins (dp);
	 * null removes the bubble. The label's element takes the bubble at once (the editor reads it
	 * from there).
	 */
	public void setTextBubble(BubbleElement bubble) {
		this.textBubble = bubble;
		if (element instanceof LabelElement) {
			((LabelElement) element).mTextBubble = bubble;
		}
		BubbleMargin margin = bubble == null ? null : bubble.getTextMargin();
		if (margin == null) {
			contentView.setImageDrawable(null);
			textView.setPadding(0, 0, 0, 0);
			return;
		}
		contentView.setImageDrawable(BubbleContext.getBubbleImage(getContext(), margin.name));
		float density = getResources().getDisplayMetrics().density;
		textView.setPadding((int) (margin.left_text_margin * density), (int) (margin.top_text_margin * density),
				(int) (margin.right_text_margin * density), (int) (margin.bottom_text_margin * density));
	}

	/**
	 * Takes the label's text settings from the element.
	 */
	@Override
	public void setElement(EmojiElement element) {
		super.setElement(element);
		if (element instanceof LabelElement) {
			LabelElement label = (LabelElement) element;
			setText(label.mText);
			setTextSize(label.mTextSize);
			setTextColor(label.mTextColor);
			setTextGravity(label.mTextGravity);
			setFontName(label.mFontName);
			setRectBackground(label.mTextBackgroundColor);
			setTextBubble(label.mTextBubble);
		}
	}

	@Override
	public void syncElement() {
		super.syncElement();
		if (element instanceof LabelElement) {
			LabelElement label = (LabelElement) element;
			label.mText = getText();
			label.mTextSize = textView.getTextSize();
			label.mTextColor = textView.getCurrentTextColor();
			label.mFontName = fontName;
			label.mTextGravity = textGravity;
			label.mTextBackgroundColor = rectBackgroundColor;
			label.mTextBubble = textBubble;
		}
	}
}
