package com.pribelor.magics.view.sticker;

import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pribelor.magics.dto.EmojiElement;
import com.pribelor.magics.dto.StickerElement;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

/**
 * One element of an emoji being edited, laid out in the sticker container by its layout params
 * (margins and size) and turned and scaled about its centre. syncElement writes the place, size,
 * turn and scale back into the element.
 */
public class StickerView extends FrameLayout {

	protected EmojiElement element;

	protected final ImageView contentView;

	protected float rotationDegree;

	protected float scale = 1.0f;

	public StickerView(EmojiElement element) {
		super(element.getContext());
		this.element = element;
		contentView = new ImageView(getContext());
		contentView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
	}

	public EmojiElement getElement() {
		return element;
	}

	public void setElement(EmojiElement element) {
		this.element = element;
	}

	public void setOriginLayoutParams(FrameLayout.LayoutParams params) {
		setLayoutParams(params);
	}

	public void setRotationDegree(float rotationDegree) {
		this.rotationDegree = rotationDegree;
		setRotation(rotationDegree);
	}

	public void setScale(float scale) {
		this.scale = scale;
		applyScale();
	}

	protected void applyScale() {
		setScaleX(scale);
		setScaleY(scale);
	}

	/**
	 * Shows the (gif) file: animated when it decodes as a gif, else as a picture.
	 */
	public void setImageFilePath(String filePath) {
		if (element instanceof StickerElement) {
			((StickerElement) element).filePath = filePath;
		}
		try {
			contentView.setImageDrawable(new GifDrawable(filePath));
		} catch (IOException e) {
			contentView.setImageBitmap(BitmapFactory.decodeFile(filePath));
		}
	}

	/**
	 * Writes this view's place, size, turn and scale into its element.
	 */
	public void syncElement() {
		if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
			element.setLeft(params.leftMargin);
			element.setTop(params.topMargin);
			element.setWidth(params.width);
			element.setHeight(params.height);
		}
		element.setRotation(rotationDegree);
		element.setScale(scale);
	}
}
