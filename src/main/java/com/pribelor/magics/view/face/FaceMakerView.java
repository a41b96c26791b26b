/*
 * Lets the user place four feature markers (left eye, right eye, mouth, chin) over a photo.
 * setPhotoBmp stores the photo and picks offsets; the first onDraw after it resizes the photo to
 * fit or fill and lazily creates an off-screen buffer. Each draw repaints that buffer with
 * background, photo, markers rotated by the eye-line angle and, while a finger is down, a
 * magnifier and caption, then copies it to the screen. Touch down picks a marker through hitTest,
 * move drags it and updates the angle, up hides the magnifier. The static cropFlag and enlargeSize
 * are shared by all instances and cleared by setPhotoBmp.
 */
package com.pribelor.magics.view.face;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.pribelor.magics.R;
import com.pribelor.magics.ViewStyleables;
import com.dratatec.basic.util.AppUtils;

public class FaceMakerView extends View {
	private static final String TAG = FaceMakerView.class.getSimpleName();
	private MakerMode mode = MakerMode.NOMAKER; // 默认不显示标识
	private Paint paint;
	private BitmapShader shader;
	private Matrix matrix; // 放大图片的矩阵, 放大镜对点击处进行放大
	private float viewWidth = 0; // 控件的宽度
	private float viewHeight = 0; // 控件去掉上下偏移后的高度
	/**
	 * While true, drawOnBuffer adds the magnifier and caption; set on down and move, cleared on up
	 * or cancel.
	 */
	private boolean touching = false;
	private int magnifierSize = 200; // 放大镜尺寸的一半
	private int bgColor;  //背景色

	private Bitmap photoBitmap = null;
	private Bitmap leftEyesBmp = null;
	private Bitmap rightEyesBmp = null;
	private Bitmap mouthBmp = null;
	private Bitmap chinBmp = null;

	private PointF leftEyesPoint = null;
	private PointF rightEyesPoint = null;
	private PointF mouthPoint = null;

	private PointF chinPoint = null;

	private float touchX = 0;
	private float touchY = 0;
	/**
	 * Top-left corner of the resized photo in view coordinates; drawOnBuffer recomputes both on
	 * every draw and passes them to the delegate.
	 */
	private float topBmp = 0;
	private float leftBmp = 0;
	/**
	 * Factor applied to the photo on the first draw after setPhotoBmp; setPhotoBmp and the NaN
	 * fallback in drawOnBuffer also write it.
	 */
	private float scale = 1.0f;
	/**
	 * Makes onDraw resize the photo only once per setPhotoBmp, since each resize replaces
	 * photoBitmap and a second pass would compound the factor.
	 */
	private boolean scaled = false;

	/**
	 * Every frame is drawn here first; created on the first onDraw with a photo at the
	 * then-measured size and kept afterwards.
	 */
	Canvas bufferCanvas;

	Bitmap bufferBitmap;

	/**
	 * Static, so shared by every instance; onDraw reads it to choose fill scaling, and setPhotoBmp
	 * clears it through resetScaleState.
	 */
	public static boolean cropFlag = false;

	int screenWidth = AppUtils.getScreenWidth((Activity) null);
	int screenHeight = AppUtils.getScreenHeight(null);

	/**
	 * Read by setPhotoBmp before it is reset to 1; any value above 1 marks the next photo as
	 * enlarged.
	 */
	public static float enlargeSize = 1.0f;

	private float degree = 0; // 人脸旋转角度, 默认为0度
	private final Matrix rotateMatrix = new Matrix();    //眼睛,嘴巴等素材的旋转矩阵

	/**
	 * Margins kept above and below the photo; onDraw subtracts both from the usable height and
	 * drawOnBuffer centres landscape photos between them.
	 */
	private float topOffset = 0;
	private float bottomOffset = 0;

	public boolean enlarged = false;

	private FaceMakerListener delegate;

	/**
	 * 设置是否裁剪图片的标签
	 */
	public static void setCropFlag(boolean cropFlag) {
		FaceMakerView.cropFlag = cropFlag;
	}

	/**
	 * 获取放大值
	 */
	public static float getEnlargeSize() {
		return FaceMakerView.enlargeSize;
	}

	/**
	 * 设置放大值
	 */
	public static void setEnlargeSize(float enlargeSize) {
		FaceMakerView.enlargeSize = enlargeSize;
	}

	/**
	 * 重置属性
	 */
	public static void resetScaleState() {
		cropFlag = false;
		enlargeSize = 1.0f;
	}

	public FaceMakerView(Context context) {
		super(context);
		init(context, null);
	}

	public FaceMakerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public FaceMakerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// Attribute indices 0 to 3 are read as background colour (default black), top offset,
		// bottom offset and magnifier half-size (default 200 px).
		TypedArray typedArray = context.obtainStyledAttributes(attrs, ViewStyleables.FaceMakerView);

		matrix = new Matrix();
		paint = new Paint();
		bgColor = typedArray.getColor(0,Color.BLACK);
		magnifierSize = typedArray.getDimensionPixelSize(3,200);
		topOffset = typedArray.getDimensionPixelOffset(1 ,0);
		bottomOffset =typedArray.getDimensionPixelOffset(2,0);
		typedArray.recycle();

		// The two eyes are decoded separately so that drawing code can tell them apart by
		// reference.
		leftEyesBmp = BitmapFactory.decodeResource(this.getResources(), R.mipmap.adjust_face_eye);
		rightEyesBmp = BitmapFactory.decodeResource(this.getResources(), R.mipmap.adjust_face_eye);
		mouthBmp = BitmapFactory.decodeResource(this.getResources(), R.mipmap.adjust_face_mouth);
		chinBmp = BitmapFactory.decodeResource(this.getResources(), R.mipmap.adjust_face_chin);

		this.initDefaultPoints();
	}

	/**
	 * 初始化眼睛嘴巴等初始位置
	 */
	public void initDefaultPoints() {
		int screenWith = AppUtils.getScreenWidth((Activity) null);
		int screenHeight = AppUtils.getScreenHeight(null);

		// 以屏幕中心为基准的默认位置
		float w = screenWith / 2.0f;
		// With a 1080x1920 screen the centre is (540, 960), giving eyes at (480, 900) and (600,
		// 900), mouth at (540, 1020) and chin at (540, 1120).
		float h = screenHeight / 2.0f;

		PointF leftPoint = new PointF(w - 60, h - 60);
		PointF rightPoint = new PointF(w + 60, h - 60);
		PointF mouthPoint = new PointF(w, h + 60);
		PointF chinPoint = new PointF(w, h + 160);

		// The left eye is set first, so no angle is computed until the right eye exists; then it
		// is asin(0 / 120) = 0 degrees.
		this.setLeftEyesPosition(leftPoint.x, leftPoint.y);
		this.setRightEyesPosition(rightPoint.x, rightPoint.y);
		this.setMouthPosition(mouthPoint.x, mouthPoint.y);
		this.setChinPosition(chinPoint.x, chinPoint.y);

	}

	/**
	 * 设置放大镜尺寸
	 */
	public void setSizeOfMagnifier(int size) {
		this.magnifierSize = size;
	}

	/**
	 * 绘制放大效果
	 */
	private void drawMagnifier(Paint paint, float x, float y, int size, Bitmap featureBtP) {
		// The magnifier is a rounded square of side 2 * size centred on (x, y); the caller's paint
		// carries a shader, so the square shows the zoomed photo instead of a flat colour.
		RectF magnifier = new RectF(x - size, y - size, x + size, y + size);
		float corners = getResources().getDimensionPixelSize(R.dimen.magnifier_corners_radiu);
		bufferCanvas.drawRoundRect(magnifier, corners, corners, paint);

		if (featureBtP == mouthBmp || featureBtP == chinBmp || featureBtP == leftEyesBmp || featureBtP == rightEyesBmp) {
			rotateMatrix.reset();
			// Rotates the marker about its own centre by the eye-line angle, then moves it so that
			// centre lands on (x, y).
			rotateMatrix.setRotate(degree, featureBtP.getWidth() / 2f, featureBtP.getHeight() / 2f); // 旋转人脸适应旋转角度.
			rotateMatrix.postTranslate(x - featureBtP.getWidth() / 2, y - featureBtP.getHeight() / 2);
			bufferCanvas.drawBitmap(featureBtP, rotateMatrix, paint);
		} else {
			bufferCanvas.drawBitmap(featureBtP, x - featureBtP.getWidth() / 2, y - featureBtP.getHeight() / 2, paint);
		}
	}

	/**
	 * 绘制五官
	 */
	private void drawFeature(PointF pointF, Bitmap featureBtP, Paint paint) {
		// A marker with no point is skipped; otherwise its bitmap is centred on the point and
		// rotated like the magnifier copy.
		if (null != pointF) {
			float x = pointF.x - featureBtP.getWidth() / 2;
			float y = pointF.y - featureBtP.getHeight() / 2;

			if (featureBtP == mouthBmp || featureBtP == chinBmp || featureBtP == leftEyesBmp || featureBtP == rightEyesBmp) {
				rotateMatrix.reset();
				rotateMatrix.setRotate(degree, featureBtP.getWidth() / 2f, featureBtP.getHeight() / 2f); // 旋转人脸适应旋转角度.
				rotateMatrix.postTranslate(x, y);
				bufferCanvas.drawBitmap(featureBtP, rotateMatrix, paint);
			} else {
				bufferCanvas.drawBitmap(featureBtP, x, y, paint);
			}

		}
	}

	/**
	 *
	 * @param mode 当前位置
	 * @param x  x坐标
	 * @param y  y坐标
	 */
	private void drawLabel(MakerMode mode, float x, float y) {
		// Only the four feature modes get a caption; with NOMAKER the text stays empty and nothing
		// is drawn.
		String text="";
		switch (mode){
			case LEFTEYES: text="左眼";  break;
			case RIGHTEYES: text="右眼"; break;
			case MOUTH: text="嘴唇"; break;
			case CHIN: text="下巴"; break;
		}

		if(!TextUtils.isEmpty(text)){
			Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);
			float textSize=this.getResources().getDimensionPixelSize(R.dimen.maker_text_bg_size);
			paint.setTextSize(textSize);

			float py=y-textSize;
			float textLength=paint.measureText(text);
			float padding=textSize*2;
			float noderaius=this.getResources().getDimensionPixelSize(R.dimen.magnifier_corners_radiu);
			float width=padding+textLength;
			float height=textSize+noderaius;

			RectF bgRect=new RectF(x-width/2,py-height/2,x+width/2,py+height/2);
			Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
			// Baseline that centres the text vertically in the box: midpoint of top and bottom
			// minus the midpoint of the font's top and bottom metrics.
			float baseline = (bgRect.bottom + bgRect.top - fontMetrics.bottom - fontMetrics.top) / 2;


			paint.setColor(0xff3d3d3d);
			this.bufferCanvas.drawRoundRect(bgRect,height/2,height/2,paint);

			//描边
			paint.setStrokeWidth(2);
			// Second pass over the same box draws a 2 px white outline on top of the dark fill.
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(0xffffffff);
			this.bufferCanvas.drawRoundRect(bgRect,height/2,height/2,paint);

			//文本
			paint.reset();
			// The paint is reset because stroke style and width from the outline would otherwise
			// apply to the text.
			paint.setAntiAlias(true);
			paint.setTextSize(this.getResources().getDimensionPixelSize(R.dimen.maker_text_size));
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setColor(0xffffffff);
			bufferCanvas.drawText(text,bgRect.centerX(),baseline,paint);
		}

	}

	/**
	 * 绘制
	 */
	private void drawOnBuffer(boolean needmagnifier) {
		Paint p = new Paint();
		p.setAntiAlias(true);

		bufferCanvas.drawColor(bgColor);

		// Recomputed each frame from the resized photo, centring it horizontally; with a 1080 px
		// view and a 900 px photo leftBmp is 90.
		leftBmp = (this.getMeasuredWidth() - photoBitmap.getWidth()) / 2;

		// Landscape photos are centred in the band between the offsets: view 1600, top 100, bottom
		// 200, photo 600 gives (1600 - 200 + 100 - 600) / 2 = 450; others start at topOffset.
		if (photoBitmap.getWidth() > photoBitmap.getHeight()) {
			topBmp = (this.getMeasuredHeight() - bottomOffset + topOffset - photoBitmap.getHeight()) / 2;
		} else {
			topBmp = topOffset;
		}

		if (delegate != null) {
			// If any value is NaN, fixed values are put in place before the delegate is told, so
			// it never receives NaN.
			if (Float.isNaN(topBmp) || Float.isNaN(leftBmp) || Float.isNaN(scale)) {
				topBmp = 290;
				leftBmp = 0.0f;
				scale = 2.0f;
				delegate.onPhotoPositionChanged(topBmp, leftBmp, scale);
			} else {
				delegate.onPhotoPositionChanged(topBmp, leftBmp, scale);
			}
		}

		Log.d(TAG, "drawOnBuffer top_bmp = " + topBmp);

		// Photo first, then the four markers, then the magnifier, so the magnifier covers markers
		// near the finger.
		bufferCanvas.drawBitmap(photoBitmap, leftBmp, topBmp, p);

		drawFeature(leftEyesPoint, leftEyesBmp, p);
		drawFeature(rightEyesPoint, rightEyesBmp, p);
		drawFeature(mouthPoint, mouthBmp, p);
		drawFeature(chinPoint, chinBmp, p);

		if (needmagnifier) {
			shader = new BitmapShader(photoBitmap,
					Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setShader(shader);

			matrix.reset();
			// Maps photo pixels to where the photo sits on screen, enlarges them 1.5 times around
			// the finger so the point under it stays fixed, then shifts the image vertically to
			// match the magnifier position.
			matrix.postTranslate(leftBmp, topBmp);
			matrix.postScale(1.5f, 1.5f, touchX, touchY);
			// Near the top the zoomed image is pushed down by magnifierSize plus the eye height,
			// elsewhere up by the same amount, so the magnifier never sits under the finger.
			if(isUpperHalf(new PointF(touchX,touchY)))
				matrix.postTranslate(0, magnifierSize + leftEyesBmp.getHeight());
			else
				matrix.postTranslate(0, -magnifierSize-leftEyesBmp.getHeight());
			paint.getShader().setLocalMatrix(matrix);

			float magnifierX = touchX;
			float magnifierY;
			// With magnifierSize 200, eye height 40 and touchY 500, 500 < 600 counts as upper, so
			// the magnifier centre is at 740.
			if(isUpperHalf(new PointF(touchX,touchY)))
				magnifierY = touchY + magnifierSize + leftEyesBmp.getHeight();
			else
				magnifierY = touchY - magnifierSize - leftEyesBmp.getHeight();

			this.paint.setTextSize(50);

			switch (mode) {
				case LEFTEYES:
					drawMagnifier(paint, touchX,magnifierY,magnifierSize,leftEyesBmp);
					break;
				case RIGHTEYES:
					drawMagnifier(paint, touchX,magnifierY,magnifierSize,rightEyesBmp);
					break;
				case MOUTH:
					drawMagnifier(paint, touchX,magnifierY,magnifierSize, mouthBmp);
					break;
				case CHIN:
					drawMagnifier(paint, touchX,magnifierY,magnifierSize, chinBmp);
					break;
			}

			this.drawLabel(mode,magnifierX,magnifierY-magnifierSize);
		}
	}

	public boolean isUpperHalf(PointF point){
		// The upper region is anything above three times the magnifier half-size, i.e. 600 px with
		// the default of 200.
		if(point.y< magnifierSize *3)
			return true;
		return false;
	}

	private MakerMode hitTest(float x, float y) {
		// Markers are tried in the order left eye, right eye, mouth, chin, and the first whose
		// centre lies within its bitmap height of the touch wins, so overlapping areas favour the
		// earlier one; a touch 30 px from the left eye with a 40 px eye bitmap selects LEFTEYES.
		if (null != leftEyesPoint && (float) Math.sqrt((x - leftEyesPoint.x) * (x - leftEyesPoint.x) + (y - leftEyesPoint.y) * (y - leftEyesPoint.y)) <= leftEyesBmp.getHeight()) {    //左眼
			return MakerMode.LEFTEYES;
		} else if (null != rightEyesPoint && (float) Math.sqrt((x - rightEyesPoint.x) * (x - rightEyesPoint.x) + (y - rightEyesPoint.y) * (y - rightEyesPoint.y)) <= rightEyesBmp.getHeight()) {   //右眼
			return MakerMode.RIGHTEYES;
		} else if (null != mouthPoint && (float) Math.sqrt((x - mouthPoint.x) * (x - mouthPoint.x) + (y - mouthPoint.y) * (y - mouthPoint.y)) <= mouthBmp.getHeight()) {    //嘴巴
			return MakerMode.MOUTH;
		} else if (null != chinPoint && (float) Math.sqrt((x - chinPoint.x) * (x - chinPoint.x) + (y - chinPoint.y) * (y - chinPoint.y)) <= chinBmp.getHeight()) {    //下巴
			return MakerMode.CHIN;
		}
		return MakerMode.NOMAKER;
	}

	public void setPhotoBmp(Bitmap photoBmp) {
		this.photoBitmap = Bitmap.createBitmap(photoBmp, 0, 0, photoBmp.getWidth(), photoBmp.getHeight());
		scaled = false;

		if (this.getMeasuredHeight() != 0) {
			float defaultViewSize = (float) this.getMeasuredHeight();
		}

		// Read before resetScaleState runs below, since the reset sets enlargeSize back to 1 and
		// cropFlag to false for the next photo.
		final float scalesize = this.getEnlargeSize();

		Log.i("FACEDEBUG", "scalesize :" + Float.toString(scalesize));

		if (scalesize > 1) {
			enlarged = true;
		} else {
			enlarged = false;
		}

		// Both enlarged paths end in resetScaleState, so onDraw sees cropFlag true only if it is
		// set again before the next draw.
		if (enlarged && !cropFlag) {
			FaceMakerView.resetScaleState();

			if (photoBitmap.getWidth() != photoBitmap.getHeight()) {
				if (photoBitmap.getWidth() > photoBitmap.getHeight()) {
					topBmp = 30;
				} else {
					topBmp = 30;
				}
				leftBmp = 30;
				scale = 1.5f;
			} else {
				// Square photos use the screen height: screen 2000, photo 1000 gives 1 - 0.5 =
				// 0.5, offset 500, topBmp 333.3.
				float maxHeight = AppUtils.getScreenHeight(null);
				float scale = 1 - (float) photoBitmap.getHeight() / maxHeight;
				float offset = maxHeight * scale / 2;
				topBmp = offset / 1.5f;
				leftBmp = (float) (this.getMeasuredWidth() - photoBitmap.getWidth()) / 2 / 1.5f;
				bottomOffset = topBmp;
				topOffset = topBmp;
				this.scale = 1.5f;
			}
		} else {
			FaceMakerView.resetScaleState();

			if (photoBitmap.getWidth() != photoBitmap.getHeight()) {
				if (photoBitmap.getWidth() > photoBitmap.getHeight()) {
					// Landscape photos are centred in the band between the offsets, the same rule
					// drawOnBuffer applies on every draw.
					topBmp = (this.getMeasuredHeight() - bottomOffset + topOffset - photoBitmap.getHeight()) / 2;
					leftBmp = (this.getMeasuredWidth() - photoBitmap.getWidth()) / 2;
				} else {
					//竖拍照片
					float ratio;
					float offset;

					// Portrait photos are sized against the measured view height, so the result
					// depends on whether layout has already happened.
					float maxHeight = this.getMeasuredHeight();
					if (maxHeight < photoBitmap.getHeight()) {  //超过控件高度
						if (photoBitmap.getHeight() > 1280 && photoBitmap.getHeight() < 1400 && photoBitmap.getWidth() > this.getMeasuredWidth()) {
							ratio = (float) 1 - maxHeight / (float) photoBitmap.getHeight();
							offset = (float) photoBitmap.getHeight() * ratio;
						} else if ((photoBitmap.getHeight() > 2000 && photoBitmap.getWidth() > this.getMeasuredWidth())) {
							ratio = 0.0f;
							offset = 0.0f;

						} else {
							ratio = (float) 1 - maxHeight / (float) photoBitmap.getHeight();
							offset = (float) photoBitmap.getHeight() * ratio;
						}

					} else {   //没超过控件高度
						// Photo 450 px tall in a 1000 px view gives ratio 0.45 and offset 1000 *
						// 0.45 / 3 = 150, and the 0.4 to 0.5 case below halves that to 75.
						ratio = (float) photoBitmap.getHeight() / maxHeight;
						if (ratio < 0.2 && ratio > 0.0) {
							ratio = 0.08f;
							offset = maxHeight * ratio;
						} else if (ratio < 0.5 && ratio > 0.0) {
							offset = (maxHeight * ratio) / 3;
						} else if (ratio < 0.6 && ratio > 0.0) {
							ratio = 0.1f;
							offset = maxHeight * ratio;
						} else if (ratio < 0.7 && ratio > 0.0) {
							ratio = 0.08f;
							offset = maxHeight * ratio;
						} else if (ratio < 0.8 && ratio > 0.0) {
							ratio = 0.04f;
							offset = maxHeight * ratio;
						} else if (ratio < 0.9 && ratio > 0.0) {
							ratio = 0.02f;
							offset = maxHeight * ratio;
						} else {
							ratio = 0.08f;
							offset = maxHeight * ratio;
						}

						topBmp = offset;
						leftBmp = offset;
						bottomOffset = offset;
						topOffset = offset;
					}

					if (ratio > 0.1 && ratio < 0.2) {
						topBmp = offset;
						leftBmp = offset;
						bottomOffset = offset;
						topOffset = offset;
					} else if (ratio > 0.2 && ratio < 0.3) {
						topBmp = offset;
						leftBmp = offset;
						bottomOffset = offset;
						topOffset = offset;
					} else if (ratio > 0.3 && ratio < 0.4) {
						topBmp = offset / 2;
						leftBmp = offset / 2;
						bottomOffset = offset / 2;
						topOffset = offset / 2;
					} else if (ratio > 0.4 && ratio < 0.5) {
						topBmp = offset / 2;
						leftBmp = offset / 2;
						bottomOffset = offset / 2;
						topOffset = offset / 2;
					} else {
						// Ratios that match none of the ranges above fall back to comparing the
						// photo height with 1280 px.
						ratio = (float) photoBitmap.getHeight() / 1280;
						if (ratio < 0.5 && ratio > 0.0) {
							offset = 1280 * (ratio) / 1.5f;
						} else if (ratio < 0.6 && ratio > 0.0) {
							offset = 1280 * 0.1f;
						} else if (ratio < 0.7 && ratio > 0.0) {
							offset = 1280 * 0.08f;
						} else if (ratio < 0.8 && ratio > 0.0) {
							offset = 1280 * 0.04f;
						} else if (ratio < 0.9 && ratio > 0.0) {
							offset = 1280 * 0.02f;
						} else {
							offset = 1280 * 0.08f;
						}

						topBmp = offset;
						leftBmp = offset;
						bottomOffset = offset;
						topOffset = offset;
					}

				}
			} else {
				// Photo 1000 px against a 2000 px screen gives scale 0.5 and offset 500; with a
				// 800 px photo scale is 0.6, over 0.5, so topBmp becomes 2000 * 0.3 / 2 = 300.
				float maxHeight = AppUtils.getScreenHeight(null);
				float scale = 1 - (float) photoBitmap.getHeight() / maxHeight;
				float offset = maxHeight * scale / 2;
				topBmp = offset;
				leftBmp = (this.getMeasuredWidth() - photoBitmap.getWidth()) / 2;
				bottomOffset = topBmp;
				topOffset = topBmp;
				if (scale > 0.5) {
					topBmp = (maxHeight * (scale / 2)) / 2;
					leftBmp = topBmp;
					bottomOffset = topBmp;
					topOffset = topBmp;
				}
			}
		}

		this.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (photoBitmap != null) {
			if (bufferCanvas == null) {
				viewWidth = this.getMeasuredWidth();

				// The usable height excludes both offsets as they were at the first draw; later
				// changes to the offsets do not update it.
				viewHeight = this.getMeasuredHeight() - topOffset - bottomOffset;

				bufferBitmap = Bitmap.createBitmap(this.getMeasuredWidth(), this.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
				bufferCanvas = new Canvas(bufferBitmap);

			}

			if (!scaled) {
				scaled = true;
				matrix.reset();
				// Fill takes the larger factor and fit the smaller: a 1080x1500 usable area and a
				// 540x1000 photo give 2.0 and 1.5, so fill uses 2.0 and fit uses 1.5.
				if (enlarged || cropFlag) {
					float widthScale = 1.0f * viewWidth / photoBitmap.getWidth();
					float heightScale = viewHeight * 1.0f / photoBitmap.getHeight();

					// A NaN factor falls back to 1 here; the fit branch below has no such
					// fallback.
					if (!Float.isNaN(widthScale) && !Float.isNaN(heightScale)) {
						scale = Math.max(widthScale, heightScale);
					} else {
						scale = 1.0f;
					}

				} else { //缩小拍照，图片显示完全
					scale = Math.min(1.0f * viewWidth / photoBitmap.getWidth(), viewHeight * 1.0f / photoBitmap.getHeight());
				}
				matrix.postScale(scale, scale);
				photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(), photoBitmap.getHeight(), matrix, true);
			}
			drawOnBuffer(touching);
			// The whole frame is built off screen and copied in one draw.
			canvas.drawBitmap(bufferBitmap, 0, 0, paint);
		}

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// 当前的点击&滑动点
		touchX = event.getX();
		touchY = event.getY();

		// Negative coordinates from a drag past the left or top edge are clamped to 0.
		if (touchX < 0) {
			touchX = 0;
		}
		if (touchY < 0) {
			touchY = 0;
		}

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				// The marker is picked only on touch down; later moves drag that same marker even
				// when the finger leaves its hit area.
				mode = hitTest(touchX, touchY);
				touching = true;
				invalidate();
				break;

			case MotionEvent.ACTION_MOVE:
				switch (mode) {
					case LEFTEYES:
						if (null != leftEyesPoint) {
							leftEyesPoint.set(touchX, touchY);
							if (null != rightEyesPoint) {
								float eyesLength = PointF.length(rightEyesPoint.x - leftEyesPoint.x, rightEyesPoint.y - leftEyesPoint.y);
								float diffy = (rightEyesPoint.y - leftEyesPoint.y);
								// The angle is asin(dy / distance) in degrees: eyes at (100, 100)
								// and (200, 200) give asin(100 / 141.4) = 45; eyes at the same
								// point make this 0 / 0.
								this.degree = (float) (Math.asin(diffy / eyesLength) * 180 / Math.PI);
							}
						}
						break;
					case RIGHTEYES:
						if (null != rightEyesPoint) {
							rightEyesPoint.set(touchX, touchY);
							if (null != leftEyesPoint) {
								float eyesLength = PointF.length(rightEyesPoint.x - leftEyesPoint.x, rightEyesPoint.y - leftEyesPoint.y);
								float diffy = (rightEyesPoint.y - leftEyesPoint.y);
								this.degree = (float) (Math.asin(diffy / eyesLength) * 180 / Math.PI);
								Log.e("Test", "degree =" + this.degree + ":" + eyesLength + ":" + diffy);
							}
						}
						break;
					case MOUTH:
						if (null != mouthPoint) {
							mouthPoint.set(touchX, touchY);
						}
						break;
					case CHIN:
						if (null != chinPoint) {
							chinPoint.set(touchX, touchY);
						}
						break;
				}
				touching = true;
				invalidate();
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// Clearing touching lets the next draw repaint without the magnifier and caption.
				touching = false;
				invalidate();
				break;
		}
		// Returning true for every event keeps the move and up events of the gesture coming to
		// this view.
		return true;
	}

	/**
	 * 设置左右眼位置
	 *
	 * @param x, y
	 */
	public void setLeftEyesPosition(float x, float y) {
		// The point object is created once and then mutated, so references returned by the getters
		// follow later moves.
		if (null == this.leftEyesPoint) {
			this.leftEyesPoint = new PointF(x, y);
		} else {
			this.leftEyesPoint.set(x, y);
		}

		if (null != this.rightEyesPoint) {
			float eyesLength = PointF.length(rightEyesPoint.x - leftEyesPoint.x, rightEyesPoint.y - leftEyesPoint.y);
			float diffy = (rightEyesPoint.y - leftEyesPoint.y);
			// Moving either eye recomputes the angle, which rotates every marker on the next draw.
			this.degree = (float) (Math.asin(diffy / eyesLength) * 180 / Math.PI);
		}
		this.invalidate();
	}

	public void setRightEyesPosition(float x, float y) {
		if (null == this.rightEyesPoint) {
			this.rightEyesPoint = new PointF(x, y);
		} else {
			this.rightEyesPoint.set(x, y);
		}

		if (null != this.leftEyesPoint) {
			float eyesLength = PointF.length(rightEyesPoint.x - leftEyesPoint.x, rightEyesPoint.y - leftEyesPoint.y);
			float diffy = (rightEyesPoint.y - leftEyesPoint.y);
			this.degree = (float) (Math.asin(diffy / eyesLength) * 180 / Math.PI);
		}
		this.invalidate();
	}

	/**
	 * 设置嘴巴的位置
	 *
	 * @param x, y
	 */
	public void setMouthPosition(float x, float y) {
		// Mouth and chin do not affect the angle; only the eyes do.
		if (null == this.mouthPoint) {
			this.mouthPoint = new PointF(x, y);
		} else {
			this.mouthPoint.set(x, y);
		}
		this.invalidate();
	}

	/**
	 * 设置下巴的位置
	 *
	 * @param x, y
	 */
	public void setChinPosition(float x, float y) {
		if (null == this.chinPoint) {
			this.chinPoint = new PointF(x, y);
		} else {
			this.chinPoint.set(x, y);
		}
		this.invalidate();
	}

	public void setLeftEyePoint(float x, float y) { setLeftEyesPosition(x, y); }

	public void setRightEyePoint(float x, float y) { setRightEyesPosition(x, y); }

	public void setMouthPoint(float x, float y) { setMouthPosition(x, y); }

	public void setChinPoint(float x, float y) { setChinPosition(x, y); }

	/**
	 * 获取脸型旋转角度
	 */
	public float getDegree() {
		return degree;
	}

	/**
	 * 获取下巴的高
	 */
	public float getChinHeight() {
		return chinBmp.getHeight();
	}

	/**
	 * 获取下巴的宽
	 */
	public float getChinWidth() {
		return chinBmp.getWidth();
	}

	/**
	 * 获取下巴的坐标
	 */
	public PointF getChinPointF() {
		// Returns the live point the view keeps moving, not a snapshot.
		return chinPoint;
	}

	/**
	 * 获取眼睛的宽
	 */
	public float getEyesWidth() {
		return leftEyesBmp.getWidth();
	}

	/**
	 * 获取眼睛的高
	 */
	public float getEyesHeight() {
		return leftEyesBmp.getHeight();
	}

	/**
	 * 获取左眼的坐标
	 */
	public PointF getLeftEysPointF() {
		return leftEyesPoint;  // x,y
	}

	/**
	 * 获取右眼的坐标
	 */
	public PointF getRightEysPointF() {
		return rightEyesPoint;
	}

	/**
	 * 获取嘴巴的宽
	 */
	public float getMouthWidth() {
		return mouthBmp.getWidth();
	}

	/**
	 * 获取嘴巴的高
	 */
	public float getMouthHeight() {
		return mouthBmp.getHeight();
	}

	/**
	 * 获取嘴巴的坐标（X,Y）
	 */
	public PointF getMouthPointF() {
		return mouthPoint;  // x, y
	}

	/**
	 * 获取左边X轴
	 */
	public float getLeftBmp() {
		return leftBmp;
	}

	/**
	 * 获取顶部Y轴
	 */
	public float getTopBmp() {
		return topBmp;
	}

	/**
	 * 获取图片的缩放率
	 */
	public float getScale() {
		return scale;
	}

	/**
	 * The listener is called from drawOnBuffer with topBmp, leftBmp and scale on every repaint of
	 * the buffer.
	 */
	public void setDelegate(FaceMakerListener delegate) {
		this.delegate = delegate;
	}
}
