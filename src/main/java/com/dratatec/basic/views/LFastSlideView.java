/*
 * Draws 27 labels, "#" then A to Z, in equal-height rows that fill the padded height, and maps
 * each touch's y position to one row. A down touch switches to the touched background and calls
 * onTouchStart. Down and move report a letter only when the row changes. Up or cancel restore the
 * background, report "-1" and call onTouchEnd. setStyle supplies the colours and text size that
 * drawing and touch handling use.
 */
package com.dratatec.basic.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical letter index (# and A to Z) for jumping in a list; touching or sliding over it reports
 * the letter under the finger.
 */
public class LFastSlideView extends View {
	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int textColor = Color.BLACK;
	private int backgroundColor = Color.TRANSPARENT;
	private int touchedBackgroundColor = Color.TRANSPARENT;
	/**
	 * -1 means no letter has been reported in this gesture; changeLetter compares against it so
	 * the same row is not reported twice in a row.
	 */
	private int touchedIndex = -1;
	/**
	 * Lets up or cancel fire the end callbacks only after a down was seen.
	 */
	private boolean touching;
	private OnTouchingLetterChangedListener listener;

	public LFastSlideView(Context context) {
		super(context);
	}

	public LFastSlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LFastSlideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param textColor letter colour
	 * @param textSize letter size in pixels
	 * @param backgroundColor background while not touched
	 * @param touchedBackgroundColor background while touched
	 */
	public void setStyle(int textColor, int textSize, int backgroundColor, int touchedBackgroundColor) {
		this.textColor = textColor;
		this.backgroundColor = backgroundColor;
		this.touchedBackgroundColor = touchedBackgroundColor;
		paint.setTextSize(textSize);
		setBackgroundColor(backgroundColor);
		invalidate();
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		float cell = height * 1f / LETTERS.length;
		paint.setColor(textColor);
		paint.setTextAlign(Paint.Align.CENTER);
		float x = getWidth() / 2f;
		for (int i = 0; i < LETTERS.length; i++) {
			// Centres each label in its row: ascent is negative, so subtracting half of descent
			// plus ascent moves the baseline down to the glyph centre.
			float y = getPaddingTop() + cell * i + cell / 2 - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Example: padded height 540 and y 110 below the top padding give 110 / 540 * 27 = 5.5,
		// truncated to 5, which is "E". A height of 0 gives -1, which the clamp below turns into
		// 0.
		int index = height <= 0 ? -1 : (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
		// Clamping keeps touches above or below the letters on "#" or "Z", so changeLetter never
		// indexes outside the array.
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touching = true;
			setBackgroundColor(touchedBackgroundColor);
			if (listener != null) {
				listener.onTouchStart();
			}
			changeLetter(index);
			break;
		case MotionEvent.ACTION_MOVE:
			changeLetter(index);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (touching) {
				touching = false;
				touchedIndex = -1;
				setBackgroundColor(backgroundColor);
				if (listener != null) {
					listener.onTouchingLetterChanged("-1");
					listener.onTouchEnd();
				}
			}
			break;
		}
		// Returning true claims the whole gesture, so move and up events keep arriving here.
		return true;
	}

	private void changeLetter(int index) {
		if (index != touchedIndex) {
			touchedIndex = index;
			if (listener != null) {
				listener.onTouchingLetterChanged(LETTERS[index]);
			}
		}
	}
}
