/*
 * Draws a BitmapDrawable as a circle the size of the view's shorter side, centred in the view; any
 * other drawable, or a zero size, falls back to normal ImageView drawing. getCroppedBitmap does
 * the cut by drawing an opaque circle, then drawing the picture with SRC_IN.
 */
package com.pribelor.magics.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that shows its picture in a circle.
 */
public class RoundedImageView extends ImageView {

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		// A 200x100 view gives size 100 and draws at x 50, y 0.
		int size = Math.min(getWidth(), getHeight());
		if (!(drawable instanceof BitmapDrawable) || size <= 0) {
			super.onDraw(canvas);
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		if (bitmap == null) {
			super.onDraw(canvas);
			return;
		}
		canvas.drawBitmap(getCroppedBitmap(bitmap, size), (getWidth() - size) / 2f, (getHeight() - size) / 2f, null);
	}

	/**
	 * The picture scaled to diameter x diameter and cut to a circle.
	 */
	public static Bitmap getCroppedBitmap(Bitmap bitmap, int diameter) {
		// Scaled to a square without keeping the aspect ratio, so a non-square picture is
		// stretched.
		Bitmap scaled = bitmap.getWidth() != diameter || bitmap.getHeight() != diameter
				? Bitmap.createScaledBitmap(bitmap, diameter, diameter, false) : bitmap;
		Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		Rect rect = new Rect(0, 0, diameter, diameter);
		// Starts from fully transparent pixels, so everything outside the circle stays clear.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(diameter / 2f, diameter / 2f, diameter / 2f, paint);
		// SRC_IN keeps the picture only where the circle left pixels behind, which cuts it to a
		// circle.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(scaled, rect, rect, paint);
		return output;
	}
}
