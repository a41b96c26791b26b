package com.pribelor.magics.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.views.LImageView;

/**
 * Image view that fills the area below the drawn bitmap with maskColor. A subclass can also give
 * a mask bitmap (createMask) to which the picture is clipped.
 */
public class MaskImageView extends LImageView {
	private Paint paint;
	private Rect maskRect = new Rect();
	private int maskColor = Color.WHITE;
	private Bitmap mask;
	private Paint maskPaint;

	public MaskImageView( Context context) {
		super(context);
		initPaint();

	}

	public MaskImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public MaskImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	/**
	 * Hook: the bitmap whose opaque part the picture is clipped to, at the view's size; null (here)
	 * draws the picture unclipped.
	 */
	public Bitmap createMask() {
		return null;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A mask made for the old size no longer fits.
		mask = null;
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(3);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(maskColor);
		maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With top 0 no mask is drawn. The mask is drawn before super, so the image paints over
		// it.
		if (maskRect.top > 0) {
			canvas.drawRect(maskRect, paint);
		}
		if (mask == null && getWidth() > 0 && getHeight() > 0) {
			mask = createMask();
		}
		if (mask == null) {
			super.onDraw(canvas);
			return;
		}
		int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		super.onDraw(canvas);
		canvas.drawBitmap(mask, 0, 0, maskPaint);
		canvas.restoreToCount(layer);
	}

	@Override
	public void setBitmap(Bitmap drawBitmap) {
		super.setBitmap(drawBitmap);
		maskRect.set(0, getDrawBitmapHeight(), AppUtils.getScreenWidth((Activity) null), AppUtils.getScreenHeight(null));
	}

	public void setMaskColor(int maskColor) {
		this.maskColor = maskColor;
		paint.setColor(maskColor);
		postInvalidate();
	}

	public void setMaxScale(float maxScale) {
		// The mask starts 20 px above the scaled bitmap bottom. Example: height 500 and scale 1.5
		// give 730.
		int height = (int) (getDrawBitmapHeight() * maxScale) - 20;
			maskRect.set(0, height, AppUtils.getScreenWidth((Activity) null), AppUtils.getScreenHeight(null));
			invalidate();

	}

}
