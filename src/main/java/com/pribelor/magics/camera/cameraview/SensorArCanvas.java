/*
 * Holds a stack of overlay bitmaps, each with its own rotation, mirror, scale and translation, and
 * draws them in list order so later ones sit on top. addAr fits a new bitmap to the current view
 * size, centres it, appends it and makes it current; callers then edit its fields and call
 * invalidate. A dashed quadrilateral from pts outlines the current overlay, and reset recycles
 * every bitmap and empties the stack.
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
import android.util.AttributeSet;
import android.view.View;

import com.pribelor.magics.utils.DensityUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class SensorArCanvas extends View
{
	/**
	 * The matrix is rebuilt from the fields by setMatrix before each draw, so edit the fields
	 * rather than the matrix.
	 */
	public class ActiveAr {
		public static final int TYPE_UNKOWN = 0;
		public static final int TYPE_NORMAL = 2;
		public static final int TYPE_TILE = 3;

		public final Bitmap bmp;
		public final JSONObject obj;
		public final Matrix matrix;
		public float rotX;
		public float rotY;
		public float rotZ;
		public float mirror;
		public float scaleX;
		public float scaleY;
		public float traX;
		public float traY;
		public Boolean faceStick;// 是否进行面部追踪
		ActiveAr(Bitmap bmp) {
			this.matrix = new Matrix();
			this.rotX = 0.0f;
			this.rotY = 0.0f;
			this.rotZ = 0.0f;
			this.mirror = 1.0f;
			this.scaleX = 1.0f;
			this.scaleY = 1.0f;
			this.traX = 0.0f;
			this.traY = 0.0f;
			this.faceStick = true;
			this.bmp = bmp;
			this.obj = null;
		}

		ActiveAr(Bitmap bmp, JSONObject obj) {
			this.matrix = new Matrix();
			this.rotX = 0.0f;
			this.rotY = 0.0f;
			this.rotZ = 0.0f;
			this.mirror = 1.0f;
			this.scaleX = 1.0f;
			this.scaleY = 1.0f;
			this.traX = 0.0f;
			this.traY = 0.0f;
			this.faceStick = true;
			this.bmp = bmp;
			this.obj = obj;
		}

		public float getHeight() {
			return bmp.getHeight();
		}

		/**
		 * A null obj, as from the bitmap-only constructor, or a missing or non-numeric "type"
		 * lands in the catch and yields TYPE_UNKOWN.
		 */
		public int getType() {
			int t = TYPE_UNKOWN;
			try {
				t = obj.getInt("type");
			} catch (Exception e) {
			}
			return t;
		}

		public float getWidth() {
			return bmp.getWidth();
		}

		// 如果ar的裁剪矩形包含这个div的arview裁剪区矩形，就不必裁剪了
		public boolean needCrop(SensorArCanvas sa) {
			// True only for a tile still exactly as addAr placed it: centred, with equal scales at
			// the smaller view-to-bitmap ratio. The float comparison is exact, so any later move
			// or rescale gives false.
			if (getType() == TYPE_TILE) {
				int w = sa.getWidth();
				int h = sa.getHeight();
				float sx = (float) w / this.getWidth();
				float sy = (float) h / this.getHeight();
				if (this.traX == (w / 2.0f) && this.traY == (h / 2.0f)
						&& this.scaleX == this.scaleY
						&& this.scaleX == ((sx < sy) ? sx : sy)) {
					return true;
				}
				return false;
			}
			return false;
		}
	}

	public ArrayList<ActiveAr> ars = new ArrayList<ActiveAr>();
	public ActiveAr currentAr = null;
	public boolean currentArChanged = true;
	public float[] pts = null;
	private Paint boxPaint = null;
	private Paint arPaint = null;
	
	private Camera camera = new Camera(); //摄像头对象，处理矩阵  
	
	public SensorArCanvas(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		boxPaint = new Paint();
		boxPaint.setAntiAlias(true);
		boxPaint.setColor(Color.WHITE);
		float fStrokeWidth = 1.5f;
		fStrokeWidth = DensityUtils.dip2px(context, fStrokeWidth);
		boxPaint.setStrokeWidth(fStrokeWidth);
		boxPaint.setStyle(Paint.Style.STROKE);
		float f = 4.0f;
		f = DensityUtils.dip2px(context, f);
		DashPathEffect de = new DashPathEffect(new float[] {f,f,f,f}, 1);
		boxPaint.setPathEffect(de);
		
		arPaint = new Paint();
		arPaint.setAntiAlias(true);
	}
	
	/**
	 * Applied order: move the centre to the origin, scale with scaleX times mirror (-1 flips
	 * horizontally), rotate about X, Y and Z, then move the centre to traX, traY. For example, a
	 * 200×100 bitmap at scale 0.5 with tra (160, 120) spans 110..210 by 95..145.
	 */
	private void setMatrix(ActiveAr ar)
	{
		// TRS
	    Matrix matrix = ar.matrix;
		// save and restore return the shared Camera to its prior state, so rotations don't pile up
		// across overlays.
		camera.save();
	    camera.rotateX(ar.rotX);
	    camera.rotateY(ar.rotY);
	    camera.rotateZ(ar.rotZ);
	    camera.getMatrix(matrix);
	    camera.restore();  

	    matrix.preScale(ar.scaleX * ar.mirror, ar.scaleY);
	    matrix.preTranslate(-ar.getWidth() / 2.0f, -ar.getHeight() / 2.0f);
	    matrix.postTranslate(ar.traX, ar.traY);
	}
	
	public void addAr(Bitmap bitmap)
	{
		// Without a descriptor, getType yields TYPE_UNKOWN, so this overload always takes the 75%
		// fit.
		ActiveAr ar = new ActiveAr(bitmap);

		// 调整至合适大小，并居中
		int w = getWidth();
		int h = getHeight();
		float sx = (float)w / (float)ar.getWidth();
		float sy = (float)h / (float)ar.getHeight();
		if (ar.getType() == ActiveAr.TYPE_TILE)
		{
			// ar自带了裁剪大图
			// 如果图比div大，以短边宽度缩放定位填充，其它缩放设置一样；居中
			// 如果图比div小，以短边拉伸，铺满
			if (sx < sy)
			{
				ar.scaleX = sx;
				ar.scaleY = sx;
			}
			else
			{
				ar.scaleX = sy;
				ar.scaleY = sy;
			}
		}
		else
		{
			// ar是普通图片，或者只有部分重叠；居中
			// 以短边宽度缩放定位填充，其它缩放设置一样；居中
			if (sx < sy)
			{
				ar.scaleX = sx * 0.75f;
				ar.scaleY = sx * 0.75f;
			}
			else
			{
				ar.scaleX = sy * 0.75f;
				ar.scaleY = sy * 0.75f;
			}
		}
		ar.traX = w / 2.0f;
		ar.traY = h / 2.0f;
		setMatrix(ar);
		
		// 加入到最后，设置为当前
		ars.add(ar);
		currentAr = ar;
	}
	
	public void addAr(Bitmap bitmap, JSONObject obj)
	{
		ActiveAr ar = new ActiveAr(bitmap, obj);

		// 调整至合适大小，并居中
		int w = getWidth();
		int h = getHeight();
		float sx = (float)w / (float)ar.getWidth();
		float sy = (float)h / (float)ar.getHeight();
		// For a 400×300 view and a 200×200 bitmap, sx is 2 and sy is 1.5. A tile gets scale 1.5
		// and fills the height; anything else gets 1.125, a 225×225 image centred at (200, 150).
		if (ar.getType() == ActiveAr.TYPE_TILE)
		{
			// ar自带了裁剪大图
			// 如果图比div大，以短边宽度缩放定位填充，其它缩放设置一样；居中
			// 如果图比div小，以短边拉伸，铺满
			if (sx < sy)
			{
				ar.scaleX = sx;
				ar.scaleY = sx;
			}
			else
			{
				ar.scaleX = sy;
				ar.scaleY = sy;
			}
		}
		else
		{
			// ar是普通图片，或者只有部分重叠；居中
			// 以短边宽度缩放定位填充，其它缩放设置一样；居中
			if (sx < sy)
			{
				ar.scaleX = sx * 0.75f;
				ar.scaleY = sx * 0.75f;
			}
			else
			{
				ar.scaleX = sy * 0.75f;
				ar.scaleY = sy * 0.75f;
			}
		}
		ar.traX = w / 2.0f;
		ar.traY = h / 2.0f;
		setMatrix(ar);
		
		// 加入到最后，设置为当前
		ars.add(ar);
		currentAr = ar;
	}
	
	@Override
	public void invalidate()
	{
		// Only the current overlay is rebuilt here; onDraw rebuilds every one anyway.
		if( currentAr != null ) {
			setMatrix(currentAr);
		}
		super.invalidate();
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		canvas.save();
		for (ActiveAr ar : ars)
		{
			setMatrix(ar);
			canvas.drawBitmap(ar.bmp, ar.matrix, arPaint);
		}
		if (currentAr != null && pts != null)
		{
			canvas.drawLines(new float[] {
					pts[0], pts[1], pts[2], pts[3], pts[0], pts[1], pts[4], pts[5],
					pts[2], pts[3], pts[6], pts[7], pts[4], pts[5], pts[6], pts[7]
			}, boxPaint);
		}
		canvas.restore();
	}
	
	public void reset()
	{
		for (ActiveAr ar : ars)
		{
			// Bitmaps are kept by reference from addAr, so the caller's own bitmaps are recycled
			// too.
			if( !ar.bmp.isRecycled() ) {
				ar.bmp.recycle();
			}
		}
		ars.clear();
		currentAr = null;
		currentArChanged = true;
	}
	
	public void setBoxAlpha(float a)
	{
		boxPaint.setAlpha((int)(255.0f * a));
	}
}
