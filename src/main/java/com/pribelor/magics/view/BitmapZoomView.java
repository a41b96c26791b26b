/*
 * Draws a bitmap through displayMatrix and lets touch gestures edit that matrix: one finger moves
 * it, and two fingers scale and rotate it around a fixed pivot or around the fingers' midpoint.
 * When a finger goes down, displayMatrix is copied into savedMatrix. Every move rebuilds
 * tempMatrix from that copy and then copies it back into displayMatrix, so each move applies the
 * whole change since the gesture began instead of adding to the last move. loadBitmap must run
 * before fitToView, which reads the bitmap, and before onDraw has anything to paint.
 */
package com.pribelor.magics.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.dratatec.basic.util.GeometryUtil;

public class BitmapZoomView extends View{

	private Matrix displayMatrix = new Matrix();
 	 
	public BitmapZoomView(Context context) {
        super(context);
        initPaint();
    } 
    
    private void initPaint(){
    	pivotX = -1;
    	pivotY = -1;
    	
		bitmapPaint = new Paint();
    }
    
    /**
     * Rebuilds the matrix from savedMatrix, scales it by rate from the origin, then translates it
     * so the scaled bitmap sits centred in a bitmapWidth by bitmapHeight box. The height ratio is
     * considered only when the bitmap is wider than it is tall.
     */
    public void fitToView(){
    	tempMatrix.set(savedMatrix);
    					
    	float rate = (float) (bitmapWidth*1.0/bitmap.getWidth());
    	scale = bitmap.getWidth();
    	if (bitmap.getWidth() > bitmap.getHeight()){
    		rate = Math.min(rate, (float) (bitmapHeight*1.0/bitmap.getHeight()));
    	} 
    	
    	midPoint = centerOf(0, 0, bitmapWidth, bitmapHeight);
    	
    	tempMatrix.postScale(rate, rate, 0, 0); 
    	// scale ends as the bitmap width times rate, the baseline that later pinches multiply.
    	scale *= rate; 
    	// Centring offset, e.g. box width 400, bitmap width 400, rate 0.5: (400 - 200) / 2 = 100
    	// px on each side.
    	tempMatrix.postTranslate((bitmapWidth - bitmap.getWidth() * rate)/2, 
    			(bitmapHeight - rate * bitmap.getHeight())/2);
    	displayMatrix.set(tempMatrix);
    	invalidate();
    }
     
    public void setPivot(float x, float y){
    	pivotX = x;
    	pivotY = y;
    }
    
    
	private Paint bitmapPaint;//图片画笔
	private Bitmap bitmap;
	private int bitmapWidth;
	private int bitmapHeight;
	
	/**
	 * With sameMatrix true the current transform is kept for the new bitmap; false clears all
	 * three matrices and refits, so no part of an old gesture snapshot carries over.
	 */
	public void loadBitmap(Bitmap bitmap, boolean sameMatrix){
		this.bitmap = bitmap; 
		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();
		
		if (!sameMatrix){
			displayMatrix.reset();
	    	savedMatrix.reset();
	    	tempMatrix.reset();
			fitToView();
		} 
		postInvalidate();
	}  
  
	private Matrix savedMatrix = new Matrix();
	private Matrix tempMatrix = new Matrix();
	private int touchMode = 0;//触摸模式
	private static final int drag = 1;//拖拽
	private static final int gesture = 2;//手势
  
	private PointF midPoint;
	private float downX;
	private float downY; 
	/**
	 * A pivot of -1 in both coordinates means no fixed pivot, and pinches then turn around the
	 * fingers' midpoint.
	 */
	private float pivotX;//旋转轴心点x
	private float pivotY;//旋转轴心点y
	private float initialSpan = 0;//两指距离
	private float initialRotation = 0;//旋转角度
	/**
	 * Holds scale at the moment the second finger lands, so a pinch multiplies from that size
	 * instead of compounding on every move.
	 */
	private float startZoom;
	private float scale = 0;//记录缩放后的大小
  

	public PointF getMidpoint(MotionEvent event) {
    	float x=event.getX(0)+event.getX(1);
        float y=event.getY(0)+event.getY(1);
        return new PointF(x/2,y/2);
    }
    
	public PointF centerOf(int left, int top, int right, int bottom){
    	return new PointF((left + right)/2f, (top + bottom)/2f);
    }
        
    public float getSpan(MotionEvent event){
    	return (float) GeometryUtil.distance(event.getX(0), event.getY(0), 
						event.getX(1), event.getY(1));
    }
    
    public float getRotation(MotionEvent event) {
    	float des = -(float) GeometryUtil.angle(event.getX(0), event.getY(0),
			event.getX(1), event.getY(1));
		return des;
	}
  
	public Bitmap getBitmap() {
		return bitmap;
	} 
	
	/**
	 * Returns the live matrix used for drawing, so a caller's changes to it show on the next draw.
	 */
	public Matrix getMatrix2() { 
		return displayMatrix;
	}
  
	@Override  
    protected void onDraw(Canvas canvas) { 
        super.onDraw(canvas);
        if (bitmap != null) { 
            canvas.drawBitmap(bitmap, displayMatrix, bitmapPaint);
        }
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override 
	public boolean onTouchEvent(MotionEvent event) {  
    	switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:   //第一个手指按下事件
			touchMode = drag;    //拖拽模式
			downX = event.getX();
			downY = event.getY();
			// Snapshot taken at the start of a drag; moves translate from this state.
			savedMatrix.set(displayMatrix);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:   //非第一个手指按下事件
			touchMode = gesture;//手势模式
			initialSpan = getSpan(event);
    		initialRotation = getRotation(event);
    		
    		midPoint = getMidpoint(event);
    		startZoom = scale;//标记放大倍数
    		
			// Taking the snapshot again here lets a pinch continue from wherever a drag left the
			// image, with span and angle baselines from this same moment.
			savedMatrix.set(displayMatrix);
			break;
		case MotionEvent.ACTION_MOVE:    //手指移动操作
			if (touchMode == gesture){//双手指操作
				tempMatrix.set(savedMatrix);
				// Ratio against the span when the second finger landed, e.g. 100 px apart then and
				// 150 px now gives 1.5, and scale becomes startZoom * 1.5.
				float _scale = getSpan(event) / initialSpan;
				float _rotation = getRotation(event) - initialRotation;

				float sx;
				float sy;
				if (pivotX != -1 && pivotY != -1){
					sx = pivotX;
					sy = pivotY;
				} else {
					sx = midPoint.x;
					sy = midPoint.y;
				}
				tempMatrix.postScale(_scale, _scale, sx, sy);
				scale = _scale * startZoom;
				tempMatrix.postRotate(_rotation, sx, sy);
				
				displayMatrix.set(tempMatrix);
			} else if (touchMode == drag){//单个手指操作
				tempMatrix.set(savedMatrix);
				// Finger movement is divided by zoom, e.g. zoom 2 and a 100 px move translate the
				// bitmap by 50 px.
				float dx = (event.getX() - downX)/zoom;
				float dy = (event.getY() - downY)/zoom;
				
				tempMatrix.postTranslate(dx, dy);
				displayMatrix.set(tempMatrix);
			}
			break;
		case MotionEvent.ACTION_UP:    //最后一个手指抬起事件
		case MotionEvent.ACTION_POINTER_UP:    //非最后一个手指抬起事件
			// Lifting any finger ends the gesture, so a finger still down does nothing until a new
			// ACTION_DOWN starts a drag.
			touchMode = 0;    //设置为非点击状态
			break; 
    	}
    	invalidate();
    	// Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
    	// coming to this view.
    	return true;
    } 
     
	public void setBitmap(Bitmap bitmap) { 
		loadBitmap(bitmap, false);
	}
	
	/**
	 * Copies the values into tempMatrix and displayMatrix; the next finger down copies
	 * displayMatrix into savedMatrix anyway.
	 */
	public void setMatrix(Matrix matrix){
		tempMatrix.set(matrix); 
		displayMatrix.set(matrix);
		invalidate();
	}
	
	private float zoom = 1;

	public void setZoomScale(float zoom) {
		this.zoom = zoom;
	}  
}
