/*
 * Shows a fixed 140 dp square view of the bitmap region around a touch point, with the current
 * clip outline stroked on it. setBitmap keeps a private mutable copy of the bitmap, and updatePath
 * supplies the touch point and the outline in that bitmap's pixels. Each draw first strokes the
 * outline permanently onto the copy. It then draws a view-sized region of the copy, centred on the
 * touch point, into the view bounds set in onLayout; the region is clamped at the top and left
 * edges and cropped at the right and bottom.
 */
package com.pribelor.magics.view.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pribelor.magics.R;
import com.pribelor.magics.utils.DensityUtils;

public class MagnifierView extends ImageView {
    private static final String TAG = MagnifierView.class.getSimpleName();
    /**
     * Mutable copy owned by this view; it is recycled when replaced, and every stroked outline is
     * drawn into it.
     */
    private Bitmap sourceBitmap;

    private Matrix matrix;

    /**
     * When false, onDraw shows only the ImageView's own content.
     */
    private boolean magnifierEnabled;

    private Paint bitmapPaint;

    private Paint clipPaint;

    private Paint borderPaint;

    /**
     * Centre of the shown region, in bitmap pixels.
     */
    private PointF touchPoint;

    private int zoomFactor;

    private ClipPath magnifyPath;

    private Path outlinePath;

    /**
     * Set in onLayout to the view's own bounds; the bitmap region is drawn into this rectangle.
     */
    private Rect srcRect;

    /**
     * Region of the bitmap to show, recomputed on each draw.
     */
    private Rect dstRect;

    public MagnifierView(Context context) {
        super(context);
        this.zoomFactor = 2;
        this.srcRect = new Rect();
        this.magnifierEnabled = true;
        this.magnifyPath = new ClipPath();
        this.dstRect = new Rect();
        init();
    }

    public MagnifierView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.zoomFactor = 2;
        this.srcRect = new Rect();
        this.magnifierEnabled = true;
        this.magnifyPath = new ClipPath();
        this.dstRect = new Rect();
        init();
    }

    private void init() {
        touchPoint = new PointF(0, 0);
        matrix = new Matrix();
        bitmapPaint = new Paint();
        bitmapPaint.setDither(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(DensityUtils.dpToPx(getContext(),2));

        clipPaint = new Paint();
        clipPaint.setColor(this.getContext().getResources()
                .getColor(R.color.AppHeaderBackgroundColor));
        clipPaint.setStrokeWidth(DensityUtils.dpToPx(getContext(),2));
        clipPaint.setStyle(Paint.Style.STROKE);
        clipPaint.setAntiAlias(true);

        outlinePath = new Path();
        this.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    private void drawPathToBitmap() {
        if (sourceBitmap != null && magnifyPath != null) {
            // Strokes onto the bitmap itself, so outlines from earlier frames stay in the copy.
            Canvas canvas = new Canvas(sourceBitmap);
            canvas.save();
            canvas.drawPath(magnifyPath, clipPaint);
            canvas.restore();
        }

    }

    public void updatePath(float x, float y, ClipPath path) {
        touchPoint.x = x;
        touchPoint.y = y;
        magnifyPath.reset();
        // Replaces magnifyPath's contents with the given path, which must be in bitmap pixels to
        // match touchPoint.
        magnifyPath.set(path);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        try {
            if (sourceBitmap != null && magnifierEnabled) {
                // The region is view-sized and centred on the touch point, clamped to 0 at left
                // and top; right and bottom here hold a width and a height, not edges.
                int left = Math.max((int) touchPoint.x - this.getWidth() / 2, 0);
                int top = Math.max((int) touchPoint.y - this.getHeight() / 2, 0);
                int right = this.getWidth();
                // Example: a 420 px view, a 1000x800 bitmap and a touch at (900, 100) give left
                // 690 and top 0. The width is cut to 310 and the height stays 420.
                if (left + right > sourceBitmap.getWidth()) {
                    right = sourceBitmap.getWidth() - left;
                }
                int bottom = this.getHeight();
                if (this.getHeight() + top > sourceBitmap.getHeight()) {
                    bottom = sourceBitmap.getHeight() - top;
                }

                // A touch point past the bitmap's right or bottom edge leaves no region, so the
                // magnifier is skipped.
                if (bottom < 1 || right < 1) {
                    return;
                }

                // Scale at which the cropped region is stretched onto the view. In the example
                // 420*310 is not more than 420*420, so the scale is 420/310, about 1.35.
                float srcScale = this.getHeight() * right > this.getWidth() * bottom ? (float) this.getHeight() / bottom
                        : (float) this.getWidth() / right;

                // Divides the 2 dp stroke by that scale so it looks about 2 dp after stretching.
                // At 6 px per 2 dp, 6/1.35 + 0.5 truncates to 4.
                clipPaint.setStrokeWidth((int) (DensityUtils.dpToPx(getContext(), 2) / srcScale + .5f));

                // 画路径到源图上
                drawPathToBitmap();

                canvas.save();

                // 先画出边框
                outlinePath.reset();
                outlinePath.moveTo(0, 0);
                outlinePath.lineTo(this.getWidth(), 0);
                outlinePath.lineTo(this.getWidth(), this.getHeight());
                outlinePath.lineTo(0, this.getHeight());
                outlinePath.lineTo(0, 0);
                canvas.drawPath(outlinePath, borderPaint);

                dstRect.left = left;
                dstRect.top = top;
                dstRect.right = left + right;
                dstRect.bottom = top + bottom;

                // Draws the bitmap region held in dstRect into the view bounds held in srcRect.
                canvas.drawBitmap(sourceBitmap, dstRect, srcRect, bitmapPaint);
                canvas.restore();
            }
        }catch (Exception e){
            // Any drawing failure is printed, and the frame keeps whatever was drawn so far.
            e.printStackTrace();
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        srcRect.left = 0;
        srcRect.right = getWidth();
        srcRect.top = 0;
        srcRect.bottom = getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size is fixed to a 140 dp square, whatever the parent allows.
        setMeasuredDimension(DensityUtils.dpToPx(getContext(), 140),DensityUtils.dpToPx(getContext(), 140));
    }

    public void setBitmap(Bitmap paramBitmap) {
        if (sourceBitmap != null) {
            // Recycles the previous copy first; a null or recycled argument then leaves no bitmap,
            // so nothing is magnified.
            sourceBitmap.recycle();
            sourceBitmap = null;
        }

        if (paramBitmap != null && !paramBitmap.isRecycled()) {
            // The copy is made mutable so drawPathToBitmap can draw into it through a Canvas.
            sourceBitmap = paramBitmap.copy(paramBitmap.getConfig(), true);
        }
        invalidate();
    }

    public void setDrawMagnifier(boolean pFlag) {
        magnifierEnabled = pFlag;
        invalidate();
    }
}
