/*
 * Image view that gives MaskImageView an oval mask by drawing an opaque black, anti-aliased oval
 * over the whole current width and height on an otherwise transparent bitmap, so a square view
 * yields a circle.
 */
package com.pribelor.magics.view.circular;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.pribelor.magics.view.MaskImageView;

/**
 * The class is used to get circle image
 */
public class CircularImage extends MaskImageView {

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImage(final Context context) {
		super(context);
	}

	@Override
	public Bitmap createMask() {
		// Sized from the current width and height, so this needs a laid-out view; createBitmap
		// throws when either is zero.
		Bitmap mask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(mask);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xff000000);

		float x = getWidth();
		float y = getHeight();

		canvas.drawOval(new RectF(0, 0, x, y), paint);
		return mask;
	}

}
