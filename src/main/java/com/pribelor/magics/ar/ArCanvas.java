/*
 * Editing view that stacks AR stickers and text labels and can render them into a bitmap. addAr
 * wraps a bitmap and its ArBean in an ArImage or ArText, sets its scale and centre, appends it to
 * ars and makes it currentAr. Each onDraw rebuilds every item's matrix from its rotation, scale,
 * mirror and position fields and draws the items in list order, so later items sit on top. The
 * syntheticBitmap flag is set only around the draw calls in drawArs and getSyntheticBitmap, and it
 * hides the dashed selection box and unedited placeholder text in exported output.
 */
package com.pribelor.magics.ar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

public class ArCanvas extends View {

	/**
	 * Fires OnFirstDrawListener once, on the first onDraw after the view has a width.
	 */
	private boolean isFirst;
	private OnFirstDrawListener onFirstDrawListener;
	public ArrayList<ArImage> ars = new ArrayList<ArImage>();
	public ArImage currentAr = null;
	public boolean currentArChanged = true;
	/**
	 * Eight floats holding four x/y corner pairs of the box drawn around currentAr. Edges run 0-1,
	 * 0-2, 1-3 and 2-3, so pairs 0 and 3 are opposite corners.
	 */
	public float[] pts = null;

	private Paint boxPaint = null, arPaint = null;
	private Camera camera = new Camera();;
	private boolean syntheticBitmap;

	public ArCanvas(Context context) {
		super(context);
		init();
	}

	public ArCanvas(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ArCanvas(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		isFirst = true;
		boxPaint = new Paint();
		boxPaint.setAntiAlias(true);
		boxPaint.setColor(Color.WHITE);
		float dp1 = dp2px(1.5f);
		boxPaint.setStrokeWidth(dp1);
		boxPaint.setStyle(Paint.Style.STROKE);
		float dp4 = dp2px(4);
		// Dashes and gaps are both 4dp long, with phase 1. At density 2.0 that is 8px on and 8px
		// off.
		PathEffect effects = new DashPathEffect(new float[] { dp4, dp4, dp4, dp4 }, 1);
		boxPaint.setPathEffect(effects);
		arPaint = new Paint();
		arPaint.setAntiAlias(true);
		syntheticBitmap = false;
	}

	/**
	 * Rebuilds image.matrix from scratch. save and restore keep the X, Y and Z rotations from
	 * piling up on the shared camera. A bitmap point is first shifted so the bitmap centre sits at
	 * the origin, then scaled (mirror -1 flips it horizontally), then rotated, then moved to traX,
	 * traY. As a result, rotation and scaling pivot on the image centre, and traX/traY is where
	 * that centre lands.
	 */
	private void setMatrix(ArImage image) {
		Matrix matrix = image.matrix;
		camera.save();
		camera.rotateX(image.rotX);
		camera.rotateY(image.rotY);
		camera.rotateZ(image.rotZ);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preScale(image.scaleX * image.mirror, image.scaleY);
		matrix.preTranslate(-image.getWidth() / 2, -image.getHeight() / 2);
		matrix.postTranslate(image.traX, image.traY);
	}

	public void addAr(Bitmap bitmap, ArBean arBean, float sc, float traX, float traY, boolean isText) {
		ArImage image;
		if (isText) {
			image = new ArText(getContext(), bitmap, arBean);
		} else {
			image = new ArImage(bitmap, arBean);
		}
		image.newTraX = traX;
		image.newTraY = traY;
		// Example: a 1080x1920 view and a 540x540 tile give min(2.0, 3.56) = 2.0, and times sc 0.8
		// that is 1.6. The division is in float because the image sizes are floats.
		if (image.getType() == ArImage.TYPE_TILE) {
			// tiles are fitted into the view, then scaled by sc
			image.scaleX = image.scaleY = Math.min(getWidth() / image.getWidth(), getHeight() / image.getHeight()) * sc;
		} else {
			image.scaleY = sc;
			image.scaleX = sc;
		}
		// Derived from the start scale as scaleX / 0.75, so 1.6 gives about 2.13. It must be set
		// before reTextSize, which multiplies the label's text size by it.
		image.maxSel = image.scaleX / 0.75f;
		if (image instanceof ArText) {
			ArText orgText = (ArText) image;
			orgText.reTextSize();
		}
		image.traX = traX;
		image.traY = traY;
		// The matrix is valid as soon as the item is added, and the new item is drawn last, on top
		// of the others.
		setMatrix(image);
		ars.add(image);
		currentAr = image;
	}

	/**
	 * Default placement is centred in the view at scale 0.8. Before layout the view size is 0, so
	 * the centre is (0, 0) and a tile's fit scale is 0.
	 */
	public void addAr(Bitmap bitmap, ArBean catagory, boolean isText) {
		float sc = 0.8f;
		float traX = getWidth() / 2.0f;
		float traY = getHeight() / 2.0f;
		addAr(bitmap, catagory, sc, traX, traY, isText);
	}

	/**
	 * Multiplies dp by the display density and truncates to int, so 1.5dp at density 2.0 gives
	 * 3px.
	 */
	public int dp2px(float dp) {
		DisplayMetrics metrics = getContext().getApplicationContext().getResources().getDisplayMetrics();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
	}

	public void drawArs(Canvas canvas) {
		syntheticBitmap = true;
		draw(canvas);
		syntheticBitmap = false;
	}

	public int getArCount() {
		return ars.size();
	}

	/**
	 * Returns null before layout, since a bitmap of size 0 cannot be created.
	 */
	public Bitmap getSyntheticBitmap() {
		if (getWidth() > 0 && getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			syntheticBitmap = true;
			draw(canvas);
			syntheticBitmap = false;
			return bitmap;
		}
		return null;
	}

	public void getSyntheticBitmap(Bitmap bitmap) {
		Canvas canvas = new Canvas(bitmap);
		// The filter clears no flags and adds anti-aliasing and bitmap filtering to every paint,
		// which smooths scaled and rotated stickers in the caller's bitmap.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		syntheticBitmap = true;
		draw(canvas);
		syntheticBitmap = false;
	}

	@Override
	public void invalidate() {
		if (currentAr != null) {
			setMatrix(currentAr);
		}
		super.invalidate();
	}

	public boolean isAudioArExist() {
		synchronized (ars){
			for(ArImage image : ars){
				if("2".equals(image.getType())){
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
			if (isFirst && getWidth() != 0 && onFirstDrawListener != null) {
				isFirst = false;
				onFirstDrawListener.onFirstDraw();
			}
			canvas.save();
			if (ars.size() > 0) {
				for (ArImage image : ars) {
					if (image instanceof ArText) {
						ArText currentArText = (ArText) image;
						setMatrix(currentArText);
						// A label still equal to its placeholder is exported as the bare bmp,
						// which leaves the placeholder text out. Otherwise the rendered temBmp is
						// drawn, or bmp if no temBmp has been rendered yet.
						if (syntheticBitmap && currentArText.isDefaultText()) {
							canvas.drawBitmap(currentArText.bmp, currentArText.matrix, arPaint);
						} else {
							canvas.drawBitmap(currentArText.temBmp == null ? currentArText.bmp : currentArText.temBmp, currentArText.matrix, arPaint);
						}
					} else {
						setMatrix(image);
						canvas.drawBitmap(image.bmp, image.matrix, arPaint);
					}
				}
			}
			// selection box outline, only while editing
			if (!syntheticBitmap && currentAr != null && pts != null) {
				canvas.drawLines(new float[] { pts[0], pts[1], pts[2], pts[3], pts[0], pts[1], pts[4], pts[5], pts[2], pts[3], pts[6], pts[7], pts[4], pts[5], pts[6], pts[7] }, boxPaint);
			}
			canvas.restore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void reset() {
		ars.clear();
		currentAr = null;
		currentArChanged = true;
	}

	/**
	 * Maps alpha in 0..1 to 0..255 with truncation, so 0.5 gives 127.
	 */
	public void setBoxAlpha(float alpha) {
		boxPaint.setAlpha((int) (255 * alpha));
	}

	public void setOnFirstDrawListener(OnFirstDrawListener onFirstDrawListener) {
		this.onFirstDrawListener = onFirstDrawListener;
	}

	public interface OnFirstDrawListener {
		void onFirstDraw();
	}
}
