/*
 * A circular dial view that draws a grey ring with ten spokes and lets the user spin it by
 * dragging around its centre. Geometry is fixed in onAttachedToWindow, which also builds the ten
 * items through RotaryTableItemFactory and sizes the layout. onTouchEvent turns finger angles into
 * the rotation field and requests a redraw. onDraw rotates the canvas about the centre and reports
 * the rotation to the angle listener as a 0–100 scale. Every event also goes to a GestureDetector
 * driven by RotaryTableFlingListener.
 */
package com.pribelor.magics.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class RotaryTableView extends View {
    private Paint linePaint;
    private Paint circlePaint;
    private GestureDetector gestureDetector;
    private GestureDetector.OnGestureListener gestureListener = new RotaryTableFlingListener(this);

    int radius = 300;
    private int padding = 1;
    int centerX = -1;
    int centerY = -1;
    private final PointF centerPoint = new PointF();
    /**
     * One row per spoke: start x, start y, end x, end y. This is the four-float layout drawLines
     * reads as a single segment.
     */
    private float[][] points = new float[10][4];
    private int[] location = new int[2];
    private Bitmap scaledBitmap;

    public RotaryTableView(Context context) {
        super(context);
        initView(context);
    }

    public RotaryTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RotaryTableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private float downRotation;
    private float startAngle;
    private boolean dragging;
    private PointF lastTouch = new PointF(0, 0);
    private float lastRotation = -1;
    float rotation = -1;

    private Matrix matrix;

    /**
     * The view is a square whose side is 2 * (radius + padding). With the defaults that is 2 * 301
     * = 602 px, so the one-pixel stroke of the ring is not clipped.
     */
    private void updateLayoutSize() {
        ViewGroup.LayoutParams params = getLayoutParams();
        int diameter = 2 * (radius + padding);
        if (params == null) {
            params = new ViewGroup.LayoutParams(diameter, diameter);
        } else {
            params.width = diameter;
            params.height = diameter;
        }
        setLayoutParams(params);
    }

    private void initView(Context ctx) {
        setClickable(true);
        matrix = new Matrix();
        matrix.reset();

        gestureDetector = new GestureDetector(ctx, gestureListener);
        padding = 1;
        circlePaint = new Paint();
        circlePaint.reset();
        circlePaint.setAntiAlias(true);
        circlePaint.setStrokeWidth(padding);
        circlePaint.setColor(Color.GRAY);
        circlePaint.setStyle(Paint.Style.STROKE);

        linePaint = new Paint();
        linePaint.reset();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(2);
        linePaint.setColor(Color.GRAY);
    }

    public PointF pointOnCircle(float centerX, float centerY, float radius, float deg) {
        double radians = Math.toRadians(deg);
        double pointX = centerX + radius * Math.cos(radians);
        double pointY = centerY + radius * Math.sin(radians);
        PointF pointF1 = new PointF((float) pointX, (float) pointY);
        return pointF1;
    }

    public float angleOf(float x, float y, float centerX, float centerY) {
        float deltaX = x - centerX;
        float deltaY = y - centerY;
        float v = (float) Math.toDegrees(Math.atan2(deltaY, deltaX));
        return v;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getLocationInWindow(location);
        // The centre is in view-local coordinates: radius plus padding from the view's top-left
        // corner.
        centerX = radius + padding;
        centerY = radius + padding;
        rotation = 0;
        centerPoint.set(radius + padding, radius + padding);
        // The spokes are spaced 36° apart, so ten of them cover the full circle. Each one runs
        // from the centre to the rim; for example, i = 0 ends at (centerX + radius, centerY).
        for (int i = 0; i < 10; i++) {
            points[i][0] = centerX;
            points[i][1] = centerY;
            PointF pointF = pointOnCircle(centerX, centerY, radius, 36 * i);
            points[i][2] = pointF.x;
            points[i][3] = pointF.y;
        }
        RotaryTableItemProvider tableItemProvider = new RotaryTableItemFactory(this, null);
        setCarouselAdapter(tableItemProvider);
        for (int i = 0; i < 10; i++) {
            items[i] = tableItemProvider.createItem(i);
        }
        updateLayoutSize();
    }

    private RotaryTableItem[] items = new RotaryTableItem[10];
    float[] matrixValues = new float[9];

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Until the view has been attached, the centre is still -1 and there is nothing to draw.
        if (centerX == -1 || centerY == -1) return;

        matrix.reset();
        matrix.postRotate(rotation); // rotation 为旋转角度
        // preTranslate puts the shift to the origin before the rotation, and postTranslate moves
        // it back afterwards. The net effect is a rotation about (centerX, centerY) rather than
        // about the view's corner.
        matrix.preTranslate(-centerX, -centerY); // centerX,centerY为旋转中心
        matrix.postTranslate(centerX, centerY);
        matrix.getValues(matrixValues);
        canvas.concat(matrix);
        canvas.drawCircle(centerX, centerY, radius, circlePaint);
        for (int i = 0; i < points.length; i++) {
            canvas.drawLines(points[i], linePaint);
        }

        // 角度换算为 0~100 的刻度
        if (lastRotation != rotation && rotateListener != null) {
            // The angle is wrapped to one turn and mapped so that 3.6° equals one unit. For
            // example, a rotation of 450 gives 90 and then 25, while -90 gives -25, which becomes
            // 75.
            float angle = rotation % 360;
            angle = angle / 3.6f;
            if(angle < 0){
                angle = 100 + angle;
            }
            rotateListener.onAngleChanged(angle);
        }
        // The listener is notified only when the rotation differs from the value seen at the last
        // draw. It is called from onDraw, so it fires only when the view redraws.
        lastRotation = rotation;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                if(getAnimation() !=null){
                    clearAnimation();
                }
                lastTouch.set(event.getX(), event.getY());
                // The rotation at touch-down is the base that later drag angles are added to.
                downRotation = rotation;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;

            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                // While dragging, the rotation is the base plus how far the finger's angle has
                // swept since the drag began. For example, with a base of 30, a start angle of 0
                // and a current angle of 90, the rotation becomes 120.
                if (dragging) {
                    double currentAngle = angleOf(x, y, centerX, centerY);
                    if (!Double.isNaN(currentAngle)) {
                        rotation = (float) (currentAngle + downRotation - startAngle);
                        postInvalidate();
                    }
                }
                // A drag starts only once a single move shifts by more than 1 px from the previous
                // touch point. On that event only the start angle is recorded, so the rotation
                // does not jump.
                if (!dragging && (Math.abs(x - lastTouch.x) > 1 || Math.abs(y - lastTouch.y) > 1)) {
                    dragging = true;
                    startAngle = angleOf(x, y, centerX, centerY);
                }
                lastTouch.set(x, y);
                break;
        }

        // The gesture detector sees every event after the drag handling and decides the return
        // value.
        return gestureDetector.onTouchEvent(event);
    }

    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        } else {
            int dstWidth;
            dstWidth = radius * 2;
            // The scale is uniform and based on width alone, so the result is 2 * radius wide and
            // keeps its aspect ratio. For example, a 1200 px bitmap with radius 300 is scaled by
            // 0.5.
            float scaleWidth = (dstWidth * 1.f) / (bitmap.getWidth());
            Matrix matrix = new Matrix();
            matrix.reset();
            matrix.postScale(scaleWidth, scaleWidth);
            scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
            // createBitmap can return the source itself when no scaling is needed, so the source
            // is recycled only when a separate copy was made.
            if (bitmap != scaledBitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    public void setCarouselAdapter(RotaryTableItemProvider adapter) {
        this.tableItemProvider = adapter;
    }

    private RotaryTableItemProvider tableItemProvider;

    private RotaryTableAngleListener rotateListener;

    public void setOnRotateChangeListener(RotaryTableAngleListener rotateListener) {
        this.rotateListener = rotateListener;
    }

    public void setRadius(int radius) {
        // The layout params are resized straight away to fit the new radius.
        this.radius = radius;
        updateLayoutSize();
    }
}
