/*
 * Describes how a text label is laid out and painted inside its sticker bitmap. It holds a
 * rectangle (left, top, width, height), colour, size, line spacing, line limit, gravity and an
 * optional shadow, plus the wrapped lines that ArText.setText puts into texts. getFontRect and
 * getTextPaint build their objects on the first call and cache them, so the values they read must
 * be set before that call. Text size falls back to a class-wide default set through
 * setDefaultTextSize.
 */
package com.pribelor.magics.ar;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class ArFontInfo {
	/**
	 * Shared by every instance. It is used whenever an instance's own textSize is 0 or negative.
	 */
	private static int DEFAULT_TEXT_SIZE;
	private Paint borderPaint;
	private int height;
	private int left;
	private int lineSpace;
	private int maxLines;
	private int orientation;
	private Paint paint;
	public Rect rect;
	private int shadowColor;
	private int shadowDx;
	private int shadowDy;
	private int shadowRadius = -1;
	private int strokeWidth;
	public String text;
	public List<String> texts = new ArrayList<String>();
	private int textColor;
	private int textGravity;
	private int textSize;

	private int top;

	private int width;

	public static void setDefaultTextSize(int rawSizeValue) {
		DEFAULT_TEXT_SIZE = rawSizeValue;
	}

	public Paint getBorderPaint() {
		if (borderPaint == null) {
			borderPaint = new Paint();
			borderPaint.setAntiAlias(true);
			borderPaint.setColor(Color.RED);
			borderPaint.setStrokeWidth(2);
			borderPaint.setStyle(Paint.Style.STROKE);
		}
		return borderPaint;
	}

	/**
	 * Cached after the first call. Later setLeft, setTop, setWidth or setHeight calls only take
	 * effect if the public rect is set back to null.
	 */
	public Rect getFontRect() {
		if (rect == null) {
			rect = new Rect();
			rect.set(left, top, left + width, top + height);
		}
		return rect;
	}

	public int getHeight() {
		return height;
	}

	public int getLeft() {
		return left;
	}

	public int getLineSpace() {
		return lineSpace;
	}

	public int getMaxLines() {
		return maxLines;
	}

	/**
	 * Top offset that centres a block two text sizes high within the height, using integer maths.
	 * For example, height 100 and size 30 give (100 - 60) / 2 = 20.
	 */
	public int getOnlyLineTop() {
		return (getHeight() - getTextSize() * 2) / 2;
	}

	public int getOrientation() {
		return orientation;
	}

	public int getShadowColor() {
		return shadowColor;
	}

	public int getShadowDx() {
		return shadowDx;
	}

	public int getShadowDy() {
		return shadowDy;
	}

	public int getShadowRadius() {
		return shadowRadius;
	}

	public int getStrokeWidth() {
		return strokeWidth;
	}

	public int getTextColor() {
		return textColor;
	}

	public int getTextGravity() {
		return textGravity;
	}

	/**
	 * Created once, so later setTextSize or setTextColor calls do not reach the returned paint. A
	 * shadowRadius of -1 adds no shadow layer.
	 */
	public Paint getTextPaint() {
		if (paint == null) {
			paint = new Paint();
			paint.setTextSize(getTextSize());
			paint.setColor(textColor);
			paint.setAntiAlias(true);
			paint.setStrokeWidth(strokeWidth);
			if (shadowRadius != -1) {
				float dx = shadowDx;
				float dy = shadowDy;
				paint.setShadowLayer(shadowRadius, dx, dy, shadowColor);
			}
		}

		return paint;
	}

	public int getTextSize() {
		return textSize <= 0 ? DEFAULT_TEXT_SIZE : textSize;
	}

	public int getTop() {
		return top;
	}

	public int getWidth() {
		return width;
	}



	/**
	 * textSize 0 makes the shared default apply, and shadowRadius -1 turns the shadow off.
	 */
	public void initDefaultData() {
		left = 100;
		top = 200;
		width = 300;
		height = 100;
		textSize = 0;
		textColor = Color.RED;
		textGravity = 0;
		lineSpace = 7;
		orientation = 0;
		maxLines = 3;
		strokeWidth = 3;
		shadowRadius = -1;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public void setLineSpace(int lineSpace) {
		this.lineSpace = lineSpace;
	}

	public void setMaxLines(int maxLines) {
		this.maxLines = maxLines;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public void setShadowColor(int shadowColor) {
		this.shadowColor = shadowColor;
	}

	public void setShadowDx(int shadowDistance) {
		this.shadowDx = shadowDistance;
	}

	public void setShadowDy(int shadowAngle) {
		this.shadowDy = shadowAngle;
	}

	public void setShadowRadius(int shadowRadius) {
		this.shadowRadius = shadowRadius;
	}

	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
	}


	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextGravity(int textGravity) {
		this.textGravity = textGravity;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public void setWidth(int width) {
		this.width = width;
	}

}
