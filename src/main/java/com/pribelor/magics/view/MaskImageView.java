package com.pribelor.magics.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.views.LImageView;

/**
 * Image view that fills the area below the drawn bitmap with maskColor.
 */
public class MaskImageView extends LImageView {
	private Paint paint;
	private Rect maskRect = new Rect();
	private int maskColor = Color.WHITE;

	public MaskImageView( Context context) {
		super(context);
		initPaint();

	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(3);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(maskColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With top 0 no mask is drawn. The mask is drawn before super, so the image paints over
		// it.
		if (maskRect.top > 0) {
			canvas.drawRect(maskRect, paint);
		}
		super.onDraw(canvas);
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
