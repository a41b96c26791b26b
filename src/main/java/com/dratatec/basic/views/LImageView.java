/*
 * Shows a bitmap through an image matrix that scales it uniformly by view width divided by bitmap
 * width, with no translation, so it fills the width from the top left. The matrix is rebuilt on
 * setBitmap and on every size change. After a new bitmap, the first draw at non-zero width calls
 * the draw listener once. The view also holds a free string through getObj and setObj.
 */
package com.dratatec.basic.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that shows a bitmap scaled to its width, keeping the aspect ratio, from the top.
 */
public class LImageView extends ImageView {
	private Bitmap bitmap;
	private String obj;
	private OnDrawListener onDrawListener;
	private boolean drawPending;

	public LImageView(Context context) {
		super(context);
	}

	public LImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		setScaleType(ScaleType.MATRIX);
		setImageBitmap(bitmap);
		updateMatrix();
		drawPending = true;
		invalidate();
	}

	private void updateMatrix() {
		// Before the first layout the width is 0, so no matrix is set here; onSizeChanged applies
		// the scale once a size is known.
		if (bitmap != null && getWidth() > 0) {
			float scale = getWidth() * 1f / bitmap.getWidth();
			Matrix m = new Matrix();
			m.setScale(scale, scale);
			setImageMatrix(m);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateMatrix();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// drawPending is cleared on the first draw that qualifies, so the listener fires once per
		// setBitmap call.
		if (drawPending && bitmap != null && getWidth() > 0) {
			drawPending = false;
			if (onDrawListener != null) {
				onDrawListener.updateArPose();
			}
		}
	}

	public int getBitmapWidth() {
		return bitmap == null ? 0 : bitmap.getWidth();
	}

	public int getBitmapHeight() {
		return bitmap == null ? 0 : bitmap.getHeight();
	}

	/** Height of the bitmap as drawn: scaled to the view's width. */
	public int getDrawBitmapHeight() {
		if (bitmap == null || bitmap.getWidth() == 0) {
			return 0;
		}
		// Example: a 400 by 300 bitmap in an 800-wide view is scaled by 2, giving a drawn height
		// of 600.
		return (int) (bitmap.getHeight() * (getWidth() * 1f / bitmap.getWidth()));
	}

	public void setOnDrawListener(OnDrawListener onDrawListener) {
		this.onDrawListener = onDrawListener;
	}

	public String getObj() {
		return obj;
	}

	public void setObj(String obj) {
		this.obj = obj;
	}
}
