/*
 * Draws a composed picture: a background bitmap, optionally a transformed foreground bitmap with a
 * dashed quadrilateral outline, and a white border. Callers size and place it with setPostion,
 * load bitmaps with setBitmap, rebuild the foreground transform with setMatrix, and then
 * invalidate; onDraw only reads these fields. The isLineShow and isDrawBmp flags are static, so
 * they are shared by every instance.
 */
package com.pribelor.magics.camera.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

public class ComposePicView extends ImageView {

	public static boolean isLineShow = true;
	public static boolean isDrawBmp = false;
	public Bitmap backBmp = null;
	public Bitmap frontBmp = null;
	public Bitmap composeBmp = null;

	private int w = 0;
	private int h = 0;
	private int picX = 0;
	private int picY = 0;
	public int viewW = 0;
	public int viewH = 0;

	public float rotX = 0;
	public float rotY = 0;
	public float rotZ = 0;
	public float mirror = 1; // 取值1或-1
	public float scaleX = 1;
	public float scaleY = 1;

	public float maxSel = 0;
	Paint          boxPaint         = null;
	public Matrix  frontBmpMatrix = new Matrix();
	/**
	 * Eight floats giving x,y for four corners; onDraw joins corner 0 to corners 1 and 2, and
	 * corner 3 to corners 1 and 2, so corner 3 is opposite corner 0.
	 */
	public float[] pts        = null;
	public boolean isFrameShow = true;
	
	public ComposePicView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ComposePicView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		boxPaint = new Paint();
		boxPaint.setAntiAlias(true);
		boxPaint.setColor(Color.WHITE);
		float fStrokeWidth = 1.5f;
		fStrokeWidth = dp2px(fStrokeWidth);
		boxPaint.setStrokeWidth(fStrokeWidth);
		boxPaint.setStyle(Paint.Style.STROKE);
		float f = 4.0f;
		f = dp2px(f);
		DashPathEffect de = new DashPathEffect(new float[] {f,f,f,f}, 1);
		boxPaint.setPathEffect(de);
		
		paint = new Paint();
		paint.setAntiAlias(true);
		
		backPaint = new Paint();
		backPaint.setStyle(Paint.Style.FILL);
		backPaint.setColor(Color.TRANSPARENT);
	}

	public int dp2px(float dp)
	{
		// The result is truncated: 1.5 dp at density 1.5 gives 2 px (2.25 truncated).
		float f = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getApplicationContext().getResources().getDisplayMetrics());
		return (int)f;
	}
	
	@Override
	public void invalidate()
	{
		super.invalidate();
	}

	private Camera camera = new Camera();  
    private Paint paint;  
    private Paint backPaint;  

	@Override
	public void onDraw(Canvas canvas) {
		try {
			canvas.save();
			// Without a background, only a transparent w×h rectangle is drawn and the foreground
			// is skipped, whatever isDrawBmp says.
			if( backBmp == null ) {
				canvas.drawRect(0, 0, w, h, backPaint);
			} else {
				canvas.drawBitmap(backBmp, 0, 0, paint);
				if( isDrawBmp && frontBmp != null) {
					canvas.drawBitmap(frontBmp, frontBmpMatrix, paint);
					if (isFrameShow && boxPaint != null && pts != null)
					{
						canvas.drawLines(new float[] {
								pts[0], pts[1], pts[2], pts[3], pts[0], pts[1], pts[4], pts[5],
								pts[2], pts[3], pts[6], pts[7], pts[4], pts[5], pts[6], pts[7]
						}, boxPaint);
					}
				}
			}
			if( isLineShow ) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(Color.WHITE);                   
				paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));             
				paint.setStrokeWidth(4);
				// The 4 px stroke straddles the path, so a 2 px inset keeps the border inside
				// viewW×viewH at offset picX, picY.
				canvas.drawRect(2 + picX, 2 + picY, viewW - 2 + picX, viewH - 2 + picY, paint);
			}
			canvas.restore();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps a mutable ARGB_8888 copy, so the caller's bitmap stays separate from the one drawn.
	 */
	public void setBitmap(Bitmap bmp, boolean isBackImg) {
		if (isBackImg)
			backBmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
		else
			frontBmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
	}

	public void setBoxAlpha(float a)
	{
		boxPaint.setAlpha((int)(255.0f * a));
	}
	
	/**
	 * Applied order: move the foreground's centre to the origin, scale, rotate by rotZ about Z,
	 * then move it back with picX, picY added. Unrotated at scale 1, a 100×60 bitmap at picX 10,
	 * picY 20 has its top-left at (10, 20). frontBmp must be set first, and changes to rotZ,
	 * scaleX, scaleY or position show only after calling this again.
	 */
	public void setMatrix()
	{
	    camera.save();  
	    camera.rotateX(0);  
	    camera.rotateY(0);  
	    camera.rotateZ(rotZ);
	    camera.getMatrix(frontBmpMatrix);  
	    camera.restore();  

	    frontBmpMatrix.preScale(scaleX, scaleY);
	    frontBmpMatrix.preTranslate(-frontBmp.getWidth() / 2, -frontBmp.getHeight() / 2);
	    frontBmpMatrix.postTranslate(picX + frontBmp.getWidth() / 2, picY + frontBmp.getHeight() / 2);

	}
	
	public void setPostion(int w, int h, int x, int y) {
		this.w = w;
		this.h = h;
		this.picX = x;
		this.picY = y;
	}

}
