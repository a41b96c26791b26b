/*
 * A finger-drawing surface with three modes chosen by layer: 0 draws coloured strokes whose width
 * follows the contact size, 1 runs a worker thread that sprays rotating bitmap particles around
 * the finger, and any other layer (recorded as 2) erases with a DST_OUT paint. Each finished
 * stroke or particle burst is stored as a Stroke and painted onto historyBitmap, which onDraw
 * draws over the background colour before the stroke in progress. undo removes the last Stroke and
 * replays the rest into a new historyBitmap; clear empties everything. The particle slots are
 * shared between the UI thread and the worker, so the methods that read or change them are
 * synchronized on the view.
 */
package com.pribelor.magics.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 轨迹图的视图
 */
public class GraffitiView extends ImageView implements Runnable {
    /**
     * Static, so setStarLength changes it for every instance. It only sizes slot lists that
     * initParticles fills later, that is, views constructed afterwards.
     */
    private static int particleCount = 25;
    /**
     * Created at the view's size by the first recordStroke. While it is null, redrawHistory and
     * clear do nothing.
     */
    private Bitmap historyBitmap;
    private Bitmap specialBitmap;
    private Paint paint;
    private Path path;
    private float lastX;
    private float lastY;
    /**
     * Width of the current pen segment. It stays 0 until the first accepted move, so the first
     * width setting never splits the path.
     */
    private int lastStrokeWidth;
    private int backgroundColor;
    private int paintColor;
    private int paintSize;
    /**
     * 0 is the pen, 1 the particles, and 2 the eraser as recorded in strokes.
     */
    private int layer;
    /**
     * Recreated on every size change. Pen and eraser strokes are also drawn onto it, and clear
     * fills it with the background colour.
     */
    private Bitmap cacheBitmap;
    private Canvas cacheCanvas;
    private Paint bitmapPaint;
    private Matrix matrix;
    private Paint particlePaint;
    private Random random;
    /**
     * A fixed-length slot list; a null entry marks a free slot that a later update pass can
     * refill.
     */
    private List<GraffitiStroke> particles;
    /**
     * volatile because the UI thread writes it and the worker loop reads it; comparing worker with
     * the current thread lets a newer DOWN retire an older thread.
     */
    private volatile boolean running;
    private volatile Thread worker;
    private float touchX;
    private float touchY;
    /**
     * Recorded strokes in drawing order. undo removes from the end, and redrawHistory replays them
     * from the start.
     */
    private List<Stroke> strokes;
    /**
     * Each recorded stroke is added here too; only clear empties it, and clear returns early while
     * it is empty.
     */
    private List<Stroke> undoneStrokes;
    private Paint eraserPaint;
    /**
     * false by default, so the view ignores touches until enableTouch is called.
     */
    private boolean touchEnabled;
    private SelectListener changeListener;
    private ExpandListener touchStateListener;

    public GraffitiView(Context context) {

        super(context);

        this.backgroundColor = Color.argb(0, 0, 0, 0);
        this.paintColor = Color.RED;
        this.paintSize = 20;
        this.layer = 0;
        this.particles = new ArrayList<GraffitiStroke>();
        this.running = false;
        this.touchX = 0;
        this.touchY = 0;
        this.random = new Random(System.currentTimeMillis());
        this.strokes = new ArrayList<Stroke>();
        this.undoneStrokes = new ArrayList<Stroke>();
        this.touchEnabled = false;
        eraserPaint = new Paint();
        initPaints();
        initParticles();
        invalidate();
    }

    public GraffitiView(Context context, AttributeSet attrs) {

        super(context, attrs);

        this.backgroundColor = Color.argb(0, 0, 0, 0);
        this.paintColor = Color.RED;
        this.paintSize = 20;
        this.layer = 0;
        this.particles = new ArrayList<GraffitiStroke>();
        this.running = false;
        this.touchX = 0;
        this.touchY = 0;
        this.random = new Random(System.currentTimeMillis());
        this.strokes = new ArrayList<Stroke>();
        this.undoneStrokes = new ArrayList<Stroke>();
        this.touchEnabled = false;
        eraserPaint = new Paint();
        initPaints();
        initParticles();
        invalidate();
    }

    public GraffitiView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        this.backgroundColor = Color.argb(0, 0, 0, 0);
        this.paintColor = Color.RED;
        this.paintSize = 20;
        this.layer = 0;
        this.particles = new ArrayList<GraffitiStroke>();
        this.running = false;
        this.touchX = 0;
        this.touchY = 0;
        this.random = new Random(System.currentTimeMillis());
        this.strokes = new ArrayList<Stroke>();
        this.undoneStrokes = new ArrayList<Stroke>();
        this.touchEnabled = false;
        eraserPaint = new Paint();
        initPaints();
        initParticles();
        invalidate();
    }

    /**
     * Returns a value in [a, b); b must exceed a. For example, (15, 25) gives 15 to 24.
     */
    private int randomInRange(int a, int b) {

        return random.nextInt(b - a) + a;
    }

    /**
     * Called on DOWN for layer 0 and the eraser layer; the path restarts at the touch point.
     */
    private void startStroke(float x, float y) {
        if (touchStateListener != null) {
            touchStateListener.onExpand();
        }
        path.reset();
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    /**
     * Moves under 4 units on both axes are dropped. Each accepted point adds a quadratic curve
     * with the last point as control and the midpoint as end. For example, from (0,0) to (10,0)
     * the curve ends at (5,0), which smooths the polyline.
     */
    private void continueStroke(float x, float y, int size) {
        float d0 = Math.abs(x - lastX);
        float d1 = Math.abs(y - lastY);

        if (d0 >= 4 || d1 >= 4) {
            float centerX = (lastX + x) / 2;
            float centerY = (lastY + y) / 2;

            path.quadTo(lastX, lastY, centerX, centerY);
            // Pen mode splits the path when the width changes, because a Path is drawn with one
            // stroke width. The part so far is drawn and recorded with the old width, and a new
            // path starts at the midpoint.
            if (layer == 0) {
                if (lastStrokeWidth != 0 && lastStrokeWidth != size) {
                    Path duplicatedPath = new Path();
                    duplicatedPath.addPath(path);
                    cacheCanvas.drawPath(path, paint);
                    recordStroke(duplicatedPath, null, layer, lastStrokeWidth);
                    path.reset();
                    path.moveTo(centerX, centerY);
                }

                // onDraw draws the in-progress path with this width.
                paint.setStrokeWidth(size);
                lastStrokeWidth = size;
            }

            lastX = x;
            lastY = y;
        }
    }

    /**
     * Ends the path at the last accepted point and copies it before the reset, since the recorded
     * Stroke must keep the shape. Pen strokes are recorded with the given width and layer-2
     * strokes with 0, because eraserPaint keeps its own width of 50.
     */
    private void endStroke(int size) {
        if (touchStateListener != null) {
            touchStateListener.onCollapse();
        }
        path.lineTo(lastX, lastY);
        Path scribePath = new Path();
        scribePath.addPath(path);
        cacheCanvas.drawPath(path, paint);

        if (layer == 0) {
            recordStroke(scribePath, null, layer, size);
        } else if (layer == 2) {
            recordStroke(scribePath, null, layer, 0);
        }

        path.reset();
    }

    /**
     * 记录画过的
     *
     * @param path    可能存在path为空的情况
     * @param list    可能存在list为空的情况
     */
    private void recordStroke(Path path, List<GraffitiStroke> list, int layer, int size) {
        // A pen Stroke takes the current paintColor; a particle Stroke holds only the particle
        // list; an eraser Stroke holds the path and width.
        if (layer == 0) {
            strokes.add(new Stroke(this, path, null, paintColor, size, layer));
        } else if (layer == 1) {
            strokes.add(new Stroke(this, null, list, 0, 0, layer));
        } else if (layer == 2) {
            strokes.add(new Stroke(this, path, null, 0, size, layer));
        }

        // 记录重做的东西
        if (historyBitmap == null) {
            // Created at the current view size the first time anything is recorded.
            historyBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas historyCanvas = new Canvas(historyBitmap);

        // Only the newest Stroke is painted onto historyBitmap, since the earlier ones are already
        // there; redrawHistory is what repaints all of them.
        if (strokes.size() > 0) {
            undoneStrokes.add(strokes.get(strokes.size() - 1));
            Stroke bottomItem = strokes.get(strokes.size() - 1);
            if (bottomItem.type == 0) {
                paint.setColor(bottomItem.color);
                paint.setStrokeWidth(bottomItem.size);
                historyCanvas.drawPath(bottomItem.path, paint);
            } else if (bottomItem.type == 2) {
                historyCanvas.drawPath(bottomItem.path, eraserPaint);
            } else if (bottomItem.type == 1) {
                for (int i = 0, size1 = bottomItem.list.size(); i < size1; i++) {
                    Object item = bottomItem.list.get(i);
                    if (item != null) {
                        GraffitiStroke stroke = (GraffitiStroke) item;
                        // Alpha fades with scaleX: 30 gives 255 and 15 gives 127. The color, size
                        // and alpha fields fill the red, green and blue channels. The same scaled
                        // value is used as the rotation in degrees, so scaleX 30 rotates by 255.
                        particlePaint.setARGB((int) (255.0 * (stroke.scaleX / 30.0)), stroke.color, stroke.size,
                            stroke.alpha);

                        if (stroke.bitmap != null) {
                            Matrix matrix = new Matrix();
                            matrix.postTranslate((float) stroke.startX, (float) stroke.startY);
                            matrix.postRotate((int) (255.0 * (stroke.scaleX / 30.0)), (float) stroke.startX, (float) stroke.startY);
                            historyCanvas.drawBitmap(stroke.bitmap, matrix, particlePaint);
                        }
                    }
                }
            }
        }
        if (changeListener != null) {
            changeListener.onSelect(strokes.size());
        }
    }

    /**
     * Called every 100 ms by the worker. It fills empty slots with new particles at the touch
     * point and ages each live particle by lowering scaleX by 1. Survivors move out from
     * currentX/currentY along a direction given by endX, at a distance (rotation) that grows by
     * endY each pass. With 25 empty slots, nine passes are needed to fill them all.
     */
    private synchronized void updateParticles(float x, float y) {
        // A worker stopped after its loop check leaves the committed and cleared slots alone.
        if (!running || worker != Thread.currentThread()) {
            return;
        }
        int numCreated = 0;
        int size = particles.size();
        GraffitiStroke stroke;
        for (int i = 0; i < size; i++) {

            if (particles.get(i) == null) {
                // 每次最多在空位上生成3个新粒子
                if (numCreated < 3) {
                    stroke = new GraffitiStroke(this, x, y, randomInRange(0, 360), randomInRange(15, 25),
                        randomInRange(10, 20), randomInRange(30, 50), randomInRange(0, 255), randomInRange(0,
                        255), randomInRange(0, 255));
                    stroke.setBitmap(specialBitmap);
                    particles.set(i, stroke);
                    numCreated++;
                }

            } else {
                stroke = particles.get(i);
                stroke.scaleX -= 1.0;

                // The freed slot can only be refilled in a later pass.
                if (stroke.scaleX <= 0) {
                    particles.set(i, null);
                } else {
                    stroke.rotation += stroke.endY;
                    stroke.startX = stroke.rotation * Math.sin(stroke.endX) + stroke.currentX;
                    stroke.startY = stroke.rotation * Math.cos(stroke.endX) + stroke.currentY;
                }
            }
        }
    }

    private void initPaints() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(paintColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(paintSize);
        path = new Path();

        // eraserPaint must exist before this runs, which is why each constructor creates it first.
        eraserPaint.setColor(Color.rgb(0, 0, 0));
        // DST_OUT removes what lies under the stroke, so recorded eraser strokes make
        // historyBitmap transparent there.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        eraserPaint.setAntiAlias(true);
        eraserPaint.setDither(true);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setStrokeWidth(50);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        matrix = new Matrix();

        particlePaint = new Paint();
        particlePaint.setAntiAlias(true);
    }

    /**
     * Builds a new historyBitmap at the current size and replays every Stroke in order, so erasing
     * and particles layer exactly as when they were recorded. It is skipped while no history
     * exists.
     */
    private void redrawHistory() {
        if (historyBitmap != null) {
            historyBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas historyCanvas = new Canvas(historyBitmap);

            for (int i = 0, size = strokes.size(); i < size; i++) {
                Stroke stroke = strokes.get(i);
                if (stroke.type == 0) {
                    paint.setColor(stroke.color);
                    paint.setStrokeWidth(stroke.size);
                    historyCanvas.drawPath(stroke.path, paint);
                } else if (stroke.type == 2) {
                    historyCanvas.drawPath(stroke.path, eraserPaint);
                } else if (stroke.type == 1) {
                    for (int j = 0, size1 = stroke.list.size(); j < size1; j++) {
                        Object item = stroke.list.get(j);
                        if (item != null) {
                            GraffitiStroke gStroke = (GraffitiStroke) item;
                            particlePaint.setARGB((int) (255.0 * (gStroke.scaleX / 30.0)), gStroke.color, gStroke.size,
                                gStroke.alpha);

                            if (gStroke.bitmap != null) {
                                Matrix matrix = new Matrix();
                                matrix.postTranslate((float) gStroke.startX, (float) gStroke.startY);
                                matrix.postRotate((int) (255.0 * (gStroke.scaleX / 30.0)), (float) gStroke.startX, (float) gStroke.startY);
                                historyCanvas.drawBitmap(gStroke.bitmap, matrix, particlePaint);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the slot list with particleCount nulls.
     */
    private void initParticles() {
        for (int i = 0; i < particleCount; i++) {
            particles.add(null);
        }
    }

    /**
     * Frees every slot but keeps the list length.
     */
    private synchronized void clearParticles() {
        for (int i = 0; i < particles.size(); i++) {
            particles.set(i, null);
        }
    }

    /**
     * Records the live particles as one layer-1 Stroke. The same particle objects go into the
     * Stroke, so the following clearParticles is what stops the worker from ageing them further.
     * Holding the view lock, this cannot interleave with an update pass.
     */
    private synchronized void commitParticles() {
        List<GraffitiStroke> list = new ArrayList<GraffitiStroke>();
        for (Object item : particles) {
            if (item != null) {
                list.add((GraffitiStroke) item);
            }
        }
        recordStroke(null, list, layer, paintSize);
        invalidate();
    }

    /**
     * Drops the newest stroke and replays the rest; undoneStrokes is left unchanged.
     */
    private void undoStroke() {
        strokes.remove(strokes.get(strokes.size() - 1));
        redrawHistory();
        if (changeListener != null) {
            changeListener.onSelect(strokes.size());
        }
        invalidate();
    }

    public void disableTouch() {
        touchEnabled = false;
    }

    public void enableTouch() {
        touchEnabled = true;
    }

    /**
     * Returns false and changes nothing when there is nothing to undo.
     */
    public boolean undo() {
        if (strokes.size() == 0) {
            return false;
        }
        undoStroke();
        return true;
    }

    public boolean canUndo() {
        return strokes.size() > 0 ? true : false;
    }

    /**
     * Does nothing unless history exists and both lists are non-empty. It then makes historyBitmap
     * transparent and fills cacheBitmap with the background colour.
     */
    public void clear() {
        if (historyBitmap == null || strokes.size() == 0 || undoneStrokes.size() == 0) {
            return;
        }
        strokes.clear();
        undoneStrokes.clear();
        historyBitmap.eraseColor(Color.argb(0, 0, 0, 0));
        cacheBitmap.eraseColor(backgroundColor);
        path.reset();
        invalidate();
        if (changeListener != null) {
            changeListener.onSelect(0);
        }
    }

    /**
     * Returns to pen mode, which also sets running to false.
     */
    public void resetLayer() {
        setLayer(0);
    }

    public int getLayer() {
        return layer;
    }

    public int getPaintColor() {
        return paintColor;
    }

    public int getPaintSize() {
        return paintSize;
    }

    /* (non-Javadoc)
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {

        // Synchronized so the worker cannot change particles mid-draw. Drawing order is
        // background, then history, then the in-progress stroke or particles.
        canvas.drawColor(backgroundColor);

        if (historyBitmap != null) {
            canvas.drawBitmap(historyBitmap, 0, 0, bitmapPaint);
        }

        // Re-applied every frame because recordStroke and redrawHistory leave the paint in the
        // last replayed stroke's colour.
        paint.setColor(paintColor);

        // Live particles are drawn with the shared matrix, which is reset for each particle.
        if (layer == 1) {
            for (int i = 0, size = particles.size(); i < size; i++) {
                Object item = particles.get(i);
                if (item != null) {
                    GraffitiStroke stroke = (GraffitiStroke) item;

                    particlePaint.setARGB((int) (stroke.scaleX / 30.0 * 255.0), stroke.color, stroke.size, stroke.alpha);

                    if (stroke.bitmap != null) {
                        matrix.reset();
                        matrix.postTranslate((float) stroke.startX, (float) stroke.startY);
                        matrix.postRotate((int) (stroke.scaleX / 30.0 * 255.0), (float) stroke.startX, (float) stroke.startY);
                        canvas.drawBitmap(stroke.bitmap, matrix, particlePaint);
                    }
                }
            }
        } else if (layer == 0) {
            canvas.drawPath(path, paint);
        } else if (layer == 2) {
            canvas.drawPath(path, eraserPaint);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onSizeChanged(int, int, int, int)
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only cacheBitmap follows the new size; historyBitmap keeps its old size until the next
        // redrawHistory.
        cacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        cacheCanvas = new Canvas(cacheBitmap);
    }

    /* (non-Javadoc)
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returns false when disabled, so the event is not consumed.
        if (!touchEnabled) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (layer == 1) {
                    touchX = x;
                    touchY = y;
                    running = true;
                    // Every DOWN on layer 1 starts a new worker thread. The thread runs until
                    // running is set to false or a later DOWN starts another one. touchX and
                    // touchY are written here and read by that thread.
                    worker = new Thread(this);
                    worker.start();
                } else if (layer == 0) {
                    startStroke(x, y);
                    invalidate();
                    // Switching to pen drawing stops any particle worker.
                    running = false;
                } else {
                    startStroke(x, y);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (layer == 1) {
                    touchX = x;
                    touchY = y;
                } else if (layer == 0) {
                    // Width follows the contact size: touchMajor × 0.35, clamped to at least 5 and
                    // then to at most paintSize. With paintSize 20, touchMajor 40 gives 14 and
                    // touchMajor 80 gives 20. If paintSize is below 5, the width is paintSize.
                    continueStroke(x, y, Math.min(Math.max((int) (event.getTouchMajor(0) * 0.35), 5), paintSize));
                } else {
                    continueStroke(x, y, 0);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (layer == 1) {
                    // running goes false first so the worker leaves its loop, then the live
                    // particles are recorded, then the slots are freed.
                    running = false;
                    commitParticles();
                    clearParticles();
                } else if (layer == 0) {
                    // Records with the width continueStroke last set on the paint.
                    endStroke((int) paint.getStrokeWidth());
                    invalidate();
                    running = false;
                } else {
                    endStroke(0);
                    invalidate();
                }
                break;
        }
        // Always consumed, so MOVE and UP keep coming.
        return true;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // Runs about ten updates per second. An interrupt is printed and the loop goes on; it ends
        // only when running turns false or a newer worker replaces this one.
        while (running && worker == Thread.currentThread()) {
            try {
                updateParticles(touchX, touchY);
                postInvalidate();
                Thread.currentThread();
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置背景色
     */
    public void setBGroundColor(int color) {
        backgroundColor = color;
    }

    /**
     * 设置层
     */
    public void setLayer(int layer) {
        // Layer 1 sets running without starting a thread; the next DOWN starts one. Any other
        // layer stops a running worker.
        this.layer = layer;
        if (layer == 1) {
            running = true;
        } else if (layer == 0) {
            running = false;
        } else {
            running = false;
        }
    }

    public void setOnGraffitiChangeListener(SelectListener find) {
        changeListener = find;
    }

    public void setOnTouchStateListener(ExpandListener listener) {
        this.touchStateListener = listener;
    }

    /**
     * Strokes recorded later take this colour; recorded ones keep theirs.
     */
    public void setPaintColor(int color) {
        paintColor = color;
        paint.setColor(paintColor);
    }

    /**
     * Also the upper bound for contact-based pen widths.
     */
    public void setPaintSize(int size) {
        paintSize = size;
        paint.setStrokeWidth(size);
    }

    public void setSpecialBitmaps(Bitmap bitmap) {
        specialBitmap = bitmap;
    }

    /**
     * Because particleCount is static, this only affects views constructed afterwards.
     */
    public void setStarLength(int count) {
        particleCount = count;
    }

}
