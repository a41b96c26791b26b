/*
 * Draws a filled circle in the current paint colour, centred in the view, then an optional bitmap
 * at the top-left corner, then the ImageView's own content on top; both setters redraw at once.
 */
package com.pribelor.magics.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GraffitiButtonView extends ImageView {
	/**
	 * 画笔
	 */
	private Paint paint;
	private Bitmap bgBitmap;
	private int radius = 0;
	public GraffitiButtonView(Context context) {
		super(context);
		initPaint();
	}
	public GraffitiButtonView(Context context, AttributeSet attrs){
		super(context, attrs);
		initPaint();
	}
	public GraffitiButtonView(Context context, AttributeSet attrs,int defStyle){
		super(context, attrs,defStyle);
		initPaint();
	}
	private void initPaint(){
		paint = new Paint();
		paint.setStrokeWidth(3f);
		paint.setAntiAlias(true);
		paint.setColor(Color.RED);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is fixed on the first draw as half the width minus 3 (width 60 gives 27), and
		// later size changes keep that radius.
		if (radius == 0) {
			radius = getWidth() / 2 - 3;
		}
		canvas.drawCircle(getWidth()/2, getHeight()/2, radius, paint);
		if (bgBitmap != null) {
			canvas.drawBitmap(bgBitmap, 0, 0, null);
		}
		super.onDraw(canvas);
	}
	
	public void setBgBitmap(Bitmap bitmap){
		bgBitmap = bitmap;
		invalidate();
	}

	public void setColor(int color){
		paint.setColor(color);
		invalidate();
	}
}
