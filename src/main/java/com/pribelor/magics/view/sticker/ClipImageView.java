/*
 * Lets the user draw a clip outline over an image, either a rectangle dragged from a start point
 * (type 1, the default) or a freehand line (type 2). Each move updates two paths: clipPath, in
 * view coordinates, is stroked over the image, and touchPath holds the same shape in bitmap
 * pixels, scaled through the size recorded by setImageBitmap. The delegate hears of every move in
 * image coordinates, and gets the finished touchPath on release or cancel. markReset must be
 * called before a gesture for that gesture to clear both paths and set the rectangle's anchor.
 */
package com.pribelor.magics.view.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.pribelor.magics.R;
import com.pribelor.magics.utils.DensityUtils;

public class ClipImageView extends ImageView {
    private static final String TAG = ClipImageView.class.getSimpleName();
    private ClipDelegate delegate;
    private int clipType;
    /**
     * When false, touches draw nothing; every event reports onClipTooSmall and then goes to the
     * default ImageView handling.
     */
    private boolean canClip;
    /**
     * Outline in view coordinates, drawn in onDraw; null until the first touch or setPath.
     */
    private ClipPath clipPath;
    /**
     * The same outline in bitmap pixel coordinates, which is what the delegate receives.
     */
    private ClipPath touchPath;
    private int imageHeight;
    private int imageWidth;
    /**
     * Rectangle anchor in view coordinates, set only by a down event that follows markReset.
     */
    private PointF startPoint;
    private Paint paint;
    /**
     * Set by markReset and consumed by the next down event.
     */
    private boolean resetPending;
    private Path boundsPath;
    /**
     * Height as a multiple of the measured width; 0 or less keeps the default measurement.
     */
    private double heightRatio;

    public ClipImageView(Context context) {
        super(context);
        this.clipType = 1;
        this.canClip = true;
        this.touchPath = new ClipPath();
        startPoint = new PointF();
        init();
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.clipType = 1;
        this.canClip = true;
        this.touchPath = new ClipPath();
        startPoint = new PointF();
        init();
    }

    public ClipImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.clipType = 1;
        this.canClip = true;
        this.touchPath = new ClipPath();
        startPoint = new PointF();
        init();
    }

    private int toImageX(float viewX) {
        // Scales a view x into bitmap pixels and rounds. Example: view width 500, bitmap width
        // 1000 and x 120.3 give 240.6 + 0.5, truncated to 241.
        return (int) (viewX / this.getWidth() * imageWidth + .5f);
    }

    private void drawRectangle(float x, float y) {
        // Rebuilds touchPath as a closed rectangle from the anchor to the current point, in bitmap
        // pixels. It traces across, down, back and up, so a drag up or left gives the same shape
        // traced the other way.
        touchPath.reset();

        int sX = toImageX(startPoint.x);
        int sY = toImageY(startPoint.y);
        int cX = toImageX(x);
        int cY = toImageY(y);
        touchPath.moveTo(sX, sY);
        float dX = cX - sX;
        float dY = cY - sY;
        touchPath.lineTo(sX + dX, sY);
        touchPath.lineTo(sX + dX, sY + dY);
        touchPath.lineTo(sX, sY + dY);
        touchPath.lineTo(sX, sY);
    }

    private int toImageY(float viewY) {
        return (int) (viewY / this.getHeight() * imageHeight + .5f);
    }

    private void startSegment(float x, float y) {
        // Starts a new subpath in touchPath at the first moved point, in bitmap pixels.
        int iX = toImageX(x);
        int iY = toImageY(y);
        touchPath.moveTo(iX, iY);
    }

    private void init() {
        resetPending = false;
        // One stroke paint serves both the outline and the black border, so onDraw sets its colour
        // before each path.
        paint = new Paint();
        paint.setColor(this.getContext().getResources().getColor(R.color.AppHeaderBackgroundColor));
        paint.setStrokeWidth(DensityUtils.dpToPx(getContext(),2));
        paint.setStyle(Paint.Style.STROKE);
        boundsPath = new Path();
    }

    private void extendSegment(float x, float y) {
        // Adds a straight freehand segment from the last point, in bitmap pixels.
        int iX = toImageX(x);
        int iY = toImageY(y);
        touchPath.lineTo(iX, iY);
    }

    public void markReset() {
        this.resetPending = true;
    }

    public void clear() {
        // Does nothing until a touch or setPath has created clipPath.
        if (clipPath != null) {
            clipPath.reset();
            touchPath.reset();
            this.invalidate();
        }
    }

    public int getClipType() {
        return clipType;
    }

    public ClipPath getPath() {
        return clipPath;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (clipPath != null) {
            paint.setColor(this.getContext().getResources()
                    .getColor(R.color.AppHeaderBackgroundColor));
            canvas.drawPath(clipPath, paint);
            // Requests another draw from inside onDraw, so the view keeps redrawing while clipPath
            // exists.
            invalidate();
        }

        // 绘制裁剪的边框
        paint.setColor(Color.BLACK);
        // A black border is stroked along the view's edges on every draw, whether or not a clip
        // exists.
        boundsPath.reset();
        boundsPath.moveTo(0, 0);
        boundsPath.lineTo(this.getWidth(), 0);
        boundsPath.lineTo(this.getWidth(), this.getHeight());
        boundsPath.lineTo(0, this.getHeight());
        boundsPath.lineTo(0, 0);
        canvas.drawPath(boundsPath, paint);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: measured width 1080 with ratio 0.75 gives height 810; the height spec is
        // ignored.
        if (heightRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) (width * heightRatio);
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (canClip) {
            if (clipPath == null) {
                clipPath = new ClipPath();
            }
            if (touchPath == null) {
                touchPath = new ClipPath();
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Without a preceding markReset a down event changes nothing. Freehand drawing
                    // then continues from the last point, and a rectangle keeps its old anchor.
                    if (resetPending) {
                        resetPending = false;
                        clipPath.reset();
                        startPoint.x = event.getX();
                        startPoint.y = event.getY();
                        touchPath.reset();
                    }

                    break;
                case MotionEvent.ACTION_CANCEL:
                // The delegate receives touchPath, in bitmap pixels, not clipPath.
                case MotionEvent.ACTION_UP:
                    if (delegate != null) {
                        delegate.onClipComplete(touchPath);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float curX = event.getX();
                    float curY = event.getY();
                    // The first move after a reset only starts both paths at the current point.
                    if (clipPath.isEmpty()) {
                        clipPath.moveTo(curX, curY);
                        startSegment(curX, curY);
                    } else {
                        switch (clipType) {
                            case 2: // freehand
                                clipPath.lineTo(curX, curY);
                                extendSegment(curX, curY);
                                break;
                            // Each rectangle move discards the previous rectangle and redraws it
                            // from startPoint, so only the latest shape remains. A clip type other
                            // than 1 or 2 adds nothing after the first point.
                            case 1: // rectangle
                                clipPath.reset();
                                clipPath.moveTo(startPoint.x, startPoint.y);
                                float dX = curX - startPoint.x;
                                float dY = curY - startPoint.y;
                                clipPath.lineTo(startPoint.x + dX, startPoint.y);
                                clipPath.lineTo(startPoint.x + dX, startPoint.y + dY);
                                clipPath.lineTo(startPoint.x, startPoint.y + dY);
                                clipPath.lineTo(startPoint.x, startPoint.y);

                                drawRectangle(curX, curY);
                                break;
                        }
                    }

                    if (delegate != null) {
                        // Reports the current point in bitmap pixels together with the path so
                        // far.
                        delegate.onClipMove(toImageX(curX), toImageY(curY), touchPath);
                    }

                    invalidate();
                    break;
            }
            // Every event is consumed while clipping is on.
            return true;
        } else {
            if (delegate != null) {
                delegate.onClipTooSmall();
            }
            return super.onTouchEvent(event);
        }
    }

    public void setCanClip(boolean can) {
        this.canClip = can;
    }

    public void setClipType(int type) {
        this.clipType = type;
    }

    public void setDelegate(ClipDelegate delegate) {
        this.delegate = delegate;
    }

    public void setHeightRatio(double ratio) {
        // Layout is requested only when the ratio actually changes.
        if (ratio != heightRatio) {
            heightRatio = ratio;
            requestLayout();
        }
    }

    @Override
    public void setImageBitmap(Bitmap paramBitmap) {

        if (paramBitmap != null && !paramBitmap.isRecycled()) {
            super.setImageBitmap(paramBitmap);
            // These sizes drive toImageX and toImageY; a null or recycled bitmap clears the image
            // without changing them.
            imageWidth = paramBitmap.getWidth();
            imageHeight = paramBitmap.getHeight();
        } else {
            super.setImageBitmap(null);
        }
    }

    public void setPath(Path path) {
        // Replaces clipPath with a new path holding the given outline, or an empty one for null;
        // touchPath is left as it was.
        clipPath = new ClipPath();
        if (path != null) {
            clipPath.set(path);
        }
        invalidate();
    }
}
