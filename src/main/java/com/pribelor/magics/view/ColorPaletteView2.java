/*
 * Shows a palette bitmap scaled to the view's content width and picks a colour by touch. A touch's
 * x selects a pixel from the middle row of the scaled bitmap, so only horizontal position matters.
 * The picked colour goes to the OffsetListener and to the GraffitiView, which is switched to layer
 * 0. The IndexListener receives 0 on each press or move inside the palette and 8 on a release
 * inside it. setPalette must be called before the first draw, since onDraw reads the palette's
 * size, and the listener must be set before a touch lands inside the palette.
 */
package com.pribelor.magics.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.pribelor.magics.utils.IndexListener;

public class ColorPaletteView2 extends ImageView {

    /**
     * Blue, width 10, used only as the paint for drawBitmap.
     */
    private Paint paint;

    private Bitmap paletteBitmap;

    private int cellSize = 32;

    private Bitmap scaledBitmap = null;

    private OffsetListener colorBack;

    private int paletteWidth;

    private int paletteHeight;

    private int selectedColor;

    private IndexListener selectListener = null;

    private int lastPixel;

    private GraffitiView graffitiView;

    public ColorPaletteView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public ColorPaletteView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ColorPaletteView2(Context context) {
        super(context);
        initPaint();
    }

    private void applyColor(int color) {
        if (graffitiView != null) {
            graffitiView.setLayer(0);
            graffitiView.setPaintColor(color);
        }
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(10);
    }

    public void show(){
        setVisibility(VISIBLE);
    }
    public void hide(){
        setVisibility(GONE);
    }

    /**
     * The caller-supplied palette is recycled along with the scaled copy, so it cannot be drawn
     * again after detach.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (paletteBitmap != null && !paletteBitmap.isRecycled()) {
            paletteBitmap.recycle();
            paletteBitmap = null;
        }
        if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
            scaledBitmap.recycle();
            scaledBitmap = null;
        }
    }

    /**
     * Scaled height keeps the palette's aspect ratio. Example: a 400×40 palette with a content
     * width of 800 gives 800×80, and offsetY = -(80 - 40) / 2 = -20, so the strip is centred
     * against the original height. The scaled bitmap is rebuilt on every draw, and only after a
     * draw can touches pick colours.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int viewWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getMeasuredHeight();
        canvas.drawColor(Color.WHITE);
        int scaledHeight = (int) (viewWidth * 1.0f / paletteBitmap.getWidth() * paletteBitmap.getHeight());
        Bitmap bitmap = paletteBitmap;
        scaledBitmap = Bitmap.createScaledBitmap(paletteBitmap, viewWidth, scaledHeight, true);
        int offsetY = -(scaledHeight - paletteBitmap.getHeight()) / 2;
        canvas.drawBitmap(scaledBitmap, getPaddingLeft(), offsetY, paint);
    }

    /**
     * Both specs are forced to EXACTLY at the sizes the parent offers, so the view takes exactly
     * the size it is given.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY));
    }

    /**
     * The hit test requires x inside the scaled strip's horizontal span and y > 0. A fully
     * transparent pixel maps to white. Always returns true, so this view keeps the whole gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scaledBitmap != null && !scaledBitmap.isRecycled() && event.getAction() != MotionEvent.ACTION_UP && event.getX() > getPaddingLeft() && event.getY() > 0 && event.getX() < getPaddingLeft() + scaledBitmap.getWidth()) {
            selectListener.onIndexChanged(0);
            int x = (int) event.getX() - getPaddingLeft();
            int y = scaledBitmap.getHeight() / 2;
            lastPixel = scaledBitmap.getPixel(x,y);
            selectedColor = lastPixel == Color.argb(0, 0, 0, 0) ? Color.WHITE : lastPixel;
            if(colorBack!=null)colorBack.onOffsetChanged(selectedColor);
            applyColor(selectedColor);
        }else if(scaledBitmap!=null && !scaledBitmap.isRecycled() && event.getAction() == MotionEvent.ACTION_UP && event.getX() > getPaddingLeft() && event.getY() > 0 && event.getX() < getPaddingLeft() + scaledBitmap.getWidth()) {
            selectListener.onIndexChanged(8);
        }
        return true;
    }

    public void setColorBack(OffsetListener colorBack) {
        this.colorBack = colorBack;
    }

    public void setGraffitiView(GraffitiView graffitiView) {
        this.graffitiView = graffitiView;
    }

    public void setPaleteSelectedColorCompleteListner(IndexListener l) {
        selectListener = l;
    }


    /**
     * The layout params must already exist and are set to the palette's pixel size. The initial
     * colour is the palette's centre pixel, for example (200, 20) for 400×40.
     */
    public void setPalette(Bitmap palette) {
        this.paletteBitmap = palette;
        this.paletteWidth = palette.getWidth();
        this.paletteHeight = palette.getHeight();
        getLayoutParams().width = paletteWidth;
        getLayoutParams().height = paletteHeight;
        final int x = paletteWidth / 2;
        final int y = paletteHeight / 2;
        lastPixel =  palette.getPixel(x, y);
        selectedColor =  lastPixel;
        invalidate();
    }
}
