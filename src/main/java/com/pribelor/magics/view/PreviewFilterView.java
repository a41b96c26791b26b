/*
 * Shows a photo with a cyclic row of filtered versions and lets a horizontal drag uncover the
 * previous or next version under the current one. Callers pass a photo path to loadBitmap and
 * filter config strings to setFilterNames. Entry 0 becomes the unfiltered photo, and each other
 * entry is made by copying the decoded photo and applying its config through CGENativeLibrary.
 * Rendering runs on a three-thread pool, and touch is handled only after enableTouch and once at
 * least three entries, or all if fewer, are rendered. Drags move leftOffset and rightOffset, which
 * bound the slice of the current bitmap drawn over its neighbour. On release one of four release
 * types is chosen, the index may shift, and a PreviewSlideAnimation is started.
 */
package com.pribelor.magics.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.pribelor.magics.activity.PhotoEditActivity;
import com.pribelor.magics.utils.ProgressListener;
import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.Logger;
import com.dratatec.basic.util.MemoryUtil;
import com.dratatec.basic.util.ThreadPool;

import java.util.ArrayList;
import java.util.List;

import org.wysaid.nativePort.CGENativeLibrary;

public class PreviewFilterView extends View {

    /**
     * Release types passed to PreviewSlideAnimation; startSlide treats any value other than the
     * first three like RIGHT_TO_RIGHT.
     */
    private final static int LEFT_TO_LEFT = 0;
    private final static int LEFT_TO_RIGHT = 1;
    private final static int RIGHT_TO_LEFT = 2;
    private final static int RIGHT_TO_RIGHT = 3;
    Animation.AnimationListener animationListener = new PreviewFilterAnimationListener(this);
    boolean dirty;
    /**
     * Horizontal bounds of the current bitmap's visible slice, each clamped to 0..viewWidth; at
     * rest leftOffset is 0 and rightOffset is viewWidth.
     */
    int leftOffset;
    int rightOffset;
    /**
     * Position in filterBitmaps; it wraps around through getNextIndex and getUpIndex, and 0 is the
     * unfiltered photo.
     */
    int currentIndex;
    private Bitmap upBitmap;
    private Bitmap currentBitmap;
    private Bitmap nextBitmap;
    private Paint paint;
    private Rect drawRect;
    private Rect fullRect;
    private boolean ready;
    private boolean isAnimating;
    private VelocityTracker velocityTracker;
    private Rect savedRect;
    private int lastIndex;
    private ThreadPool executor;
    private float lastX;
    /**
     * One cached render per filter name, null until generated; entries far from the current index
     * may be recycled to save memory.
     */
    private Bitmap[] filterBitmaps;
    private Bitmap originBitmap;
    private int viewWidth;
    private int viewHeight;
    private String bitmapPath;
    private float downX;
    private float startLeftOffset;
    private float startRightOffset;
    private boolean movingRight;
    private float velocityX;
    /**
     * 1 if the last move went right, 0 if it went left, -1 if it did not move; endDrag picks its
     * resolver from this value.
     */
    private int slideDirection;
    /**
     * Marks which indices finished rendering before the view became ready; checkReady counts these
     * flags.
     */
    private boolean[] filterReady;
    private DismissGate arTextInterface;
    boolean snapping;
    /**
     * While set, the next onDraw paints only the plain photo, which covers the time before any
     * filter is rendered.
     */
    private boolean needsOriginDraw;
    private boolean touchEnabled;
    ProgressListener filterNameListener = null;
    private List<String> filterNames;
    private PhotoEditActivity editActivity = null;

    public PreviewFilterView(Context context) {
        super(context);
        initView(context);
    }

    public PreviewFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PreviewFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        fullRect = new Rect();
        drawRect = new Rect();
        savedRect = new Rect();
        currentIndex = 0;
        needsOriginDraw = true;

        // 创建 paint 对象
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        ready = false;
    }

    /**
     * Ignores the press while an animation is attached or refreshBitmaps is running, so a new drag
     * cannot start mid-slide. Records the start offsets that the release resolvers compare
     * against.
     */
    private boolean beginDrag(MotionEvent event) {
        boolean consumed = false;
        if (this.getAnimation() == null && !isAnimating) {
            snapping = false;
            consumed = true;
            lastX = event.getX();
            downX = lastX;
            startLeftOffset = leftOffset;
            startRightOffset = rightOffset;

            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                }
            } else {
                velocityTracker.clear();
            }
        }
        return consumed;
    }

    /**
     * A release with the slice already at full width changes nothing. Otherwise the last move
     * direction picks the resolver, and its release type drives startSlide.
     */
    private void endDrag(MotionEvent event) {
        if (!(leftOffset == 0 && rightOffset == viewWidth)) {
            int releaseType;
            if (slideDirection == 1) {
                releaseType = resolveRightRelease();
            } else if (slideDirection == 0) {
                releaseType = resolveLeftRelease();
            } else {
                releaseType = resolveDragEnd();
            }


            if (releaseType != -1) {
                startSlide(releaseType);
            } else if (snapping) {
                refreshBitmaps();
            }
        }
        if (velocityTracker != null) {
            try {
                velocityTracker.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Duration is 0.45 ms per remaining pixel, capped at 260 ms. With viewWidth 1080 and
     * rightOffset 600, LEFT_TO_LEFT gives (1080 - 600) * 0.45 = 216 ms, while LEFT_TO_RIGHT gives
     * 270 ms, which is capped to 260.
     */
    private void startSlide(int releaseType) {
        long duration;
        Animation animation = null;
        if (releaseType == LEFT_TO_LEFT) {
            animation = new PreviewSlideAnimation(this, viewWidth - rightOffset, rightOffset, releaseType);
            duration = (long) ((viewWidth - rightOffset) * 0.45f);
            duration = Math.min(duration, 260);
            animation.setDuration(duration);
        } else if (releaseType == LEFT_TO_RIGHT) {
            animation = new PreviewSlideAnimation(this, -rightOffset, rightOffset, releaseType);
            duration = (long) (rightOffset * 0.45f);
            duration = Math.min(duration, 260);
            animation.setDuration(duration);
        } else if (releaseType == RIGHT_TO_LEFT) {
            animation = new PreviewSlideAnimation(this, viewWidth - leftOffset, leftOffset, releaseType);
            duration = (long) ((viewWidth - leftOffset) * 0.45f);
            duration = Math.min(duration, 260);
            animation.setDuration(duration);
        } else {
            animation = new PreviewSlideAnimation(this, -leftOffset, leftOffset, releaseType);
            duration = (long) (leftOffset * 0.45f);
            duration = Math.min(duration, 260);
            animation.setDuration(duration);
        }
        startAnimation(animation);
    }

    /**
     * Only one edge moves per event. Dragging right opens the left edge while the right edge sits
     * at viewWidth, and otherwise pulls the right edge back out. Dragging left pulls the right
     * edge in while the left edge is at 0, and otherwise brings the left edge back.
     */
    private void moveDrag(MotionEvent event) {

        // Compared with the press position, not the last event, so onDraw keeps the same
        // underlying bitmap for the whole drag even if the finger reverses.
        movingRight = event.getX() > downX;
        float offsetX = event.getX() - lastX;
        if (offsetX > 0) {
            slideDirection = 1;
            if (rightOffset == viewWidth) {
                leftOffset += offsetX;
                if (leftOffset > viewWidth) {
                    leftOffset = viewWidth;
                }
            } else {
                rightOffset += offsetX;
                if (rightOffset > viewWidth) {
                    rightOffset = viewWidth;
                }
            }
        } else if (offsetX < 0) {
            slideDirection = 0;
            if (leftOffset == 0) {
                rightOffset += offsetX;
                if (rightOffset < 0) {
                    rightOffset = 0;
                }
            } else {
                leftOffset += offsetX;
                if (leftOffset < 0) {
                    leftOffset = 0;
                }
            }
        } else {
            slideDirection = -1;
        }
        updateDrawRect();
        lastX = event.getX();
        velocityTracker.addMovement(event);
        // Velocity in pixels per second; the resolvers treat more than 500 in either direction as
        // a fling.
        velocityTracker.computeCurrentVelocity(1000);
        // 获取当前的速度
        velocityX = velocityTracker.getXVelocity();

        invalidate();
    }

    /**
     * May render the filter on the calling thread when it is not cached.
     */
    private Bitmap getBitmap(int index) {
        if (isMissing(index)) {
            generateFilter(index);
        }
        return filterBitmaps[index];
    }

    private boolean isMissing(int index) {
        return filterBitmaps[index] == null || filterBitmaps[index].isRecycled();
    }

    /**
     * Distance is measured around the cycle, so the entries at cyclic distance 0 and 1 (current,
     * up and next) survive. With lastIndex 5 and currentIndex 0, index 5 has distance min(5, 1) =
     * 1 and is kept, while index 3 has min(3, 3) = 3 and is recycled. With lastIndex 2 or less
     * every entry is a neighbour, so nothing is recycled.
     */
    private void recycleDistant(int currentIndex) {
        if (this.lastIndex > 2) {
            for (int index = 0; index <= lastIndex; index++) {
                if (Math.min(Math.abs(index - currentIndex), lastIndex + 1 - Math.abs(index - currentIndex)) > 1 && !isMissing(index)) {
                    filterBitmaps[index].recycle();
                }
            }
        }
    }

    /**
     * Used when the last move had no horizontal change. With the left edge at 0, keeping more than
     * 70% of the width gives LEFT_TO_LEFT; anything less moves to the next index. With the left
     * edge open more than 30%, it moves to the previous index.
     */
    private int resolveDragEnd() {
        int releaseType = LEFT_TO_RIGHT;
        if (leftOffset == 0) {
            if (Math.abs(rightOffset) % viewWidth > viewWidth * 0.7f) {
                releaseType = LEFT_TO_LEFT;
            } else {
                snapping = true;
                shiftIndex(1);
            }
        } else {// right
            if (Math.abs(leftOffset) % viewWidth > viewWidth * 0.3f) {
                releaseType = RIGHT_TO_LEFT;
                snapping = true;
                shiftIndex(-1);
            } else {
                releaseType = RIGHT_TO_RIGHT;
            }
        }
        return releaseType;
    }

    /**
     * Wraps forward: with lastIndex 4, the entry after 4 is 0.
     */
    final int getNextIndex() {
        return this.currentIndex + 1 > lastIndex ? 0 : this.currentIndex + 1;
    }

    /**
     * Decodes lazily and decodes again once recycled. Entry 0 of filterBitmaps holds this same
     * object, so recycling either one forces a new decode here.
     */
    private Bitmap getOriginBitmap() {
        if (originBitmap == null || originBitmap.isRecycled()) {
            BitmapUtils decoder = new BitmapUtils();
            // Before the view is measured, getWidth is 0, so the screen width is used as the
            // decode width.
            originBitmap = decoder.decodeFileToWidth(bitmapPath, getWidth() <= 0 ? AppUtils.getScreenWidth((Activity) null) : getWidth(), true, Bitmap.Config.ARGB_8888);
        }
        return originBitmap;
    }

    /**
     * Wraps backward: with lastIndex 4, the entry before 0 is 4.
     */
    final int getUpIndex() {
        return this.currentIndex - 1 < 0 ? lastIndex : this.currentIndex - 1;
    }

    /**
     * Used after a rightward last move. A slice edge past 30% of the width, or a fling faster than
     * 500 px/s, picks the LEFT_TO_LEFT or RIGHT_TO_LEFT type. Whether the index shifts depends on
     * whether the drag began with that edge at 0 or at viewWidth. For example, with viewWidth 1000
     * and rightOffset 400, 400 > 300 selects LEFT_TO_LEFT.
     */
    private int resolveRightRelease() {
        int releaseType = LEFT_TO_RIGHT;
        if (leftOffset == 0) {
            if (Math.abs(rightOffset) % viewWidth > viewWidth * 0.3f || Math.abs(velocityX) > 500) {
                releaseType = LEFT_TO_LEFT;
                if (startRightOffset == 0) {
                    snapping = true;
                    shiftIndex(1);
                }
            } else {
                if (startRightOffset == viewWidth) {
                    snapping = true;
                    shiftIndex(1);
                }
                releaseType = LEFT_TO_RIGHT;
            }
        } else {
            if (Math.abs(leftOffset) % viewWidth > viewWidth * 0.3f || Math.abs(velocityX) > 500) {
                releaseType = RIGHT_TO_LEFT;
                if (startLeftOffset == 0) {
                    snapping = true;
                    shiftIndex(-1);
                }
            } else {
                releaseType = RIGHT_TO_RIGHT;
                if (startLeftOffset == viewWidth) {
                    snapping = true;
                    shiftIndex(-1);
                }
            }
        }
        return releaseType;
    }

    /**
     * Mirror of resolveRightRelease for a leftward last move. Here LEFT_TO_LEFT or RIGHT_TO_LEFT
     * needs at least 70% of the width and no fling, so a fast leftward flick always takes the
     * other type.
     */
    private int resolveLeftRelease() {
        int releaseType = LEFT_TO_RIGHT;
        if (leftOffset == 0) {
            if (!(Math.abs(rightOffset) % viewWidth < viewWidth * 0.7f) && !(Math.abs(velocityX) > 500)) {
                releaseType = LEFT_TO_LEFT;
                if (startRightOffset == 0) {
                    snapping = true;
                    shiftIndex(1);
                }
            } else {
                if (startRightOffset == viewWidth) {
                    snapping = true;
                    shiftIndex(1);
                }
                releaseType = LEFT_TO_RIGHT;
            }
        } else {
            if (!(Math.abs(leftOffset) % viewWidth < viewWidth * 0.7f) && !(Math.abs(velocityX) > 500)) {
                releaseType = RIGHT_TO_LEFT;
                if (startLeftOffset == 0) {
                    snapping = true;
                    shiftIndex(-1);
                }
            } else {
                releaseType = RIGHT_TO_RIGHT;
                if (startLeftOffset == viewWidth) {
                    snapping = true;
                    shiftIndex(-1);
                }
            }
        }
        return releaseType;
    }

    final void updateDrawRect() {
        drawRect.set(leftOffset, 0, rightOffset, viewHeight);
    }

    private void resetOffsets() {
        this.leftOffset = 0;
        this.rightOffset = viewWidth;
        updateDrawRect();
    }

    /**
     * Any offset of zero or less steps backward.
     */
    public void shiftIndex(int offset) {
        if (offset > 0) {
            this.currentIndex = getNextIndex();
        } else {
            this.currentIndex = getUpIndex();
        }
    }

    public void setFilterNames(List<String> filterNames, boolean first) {
        if (filterNames != null) {
            // index 0 stands for the unfiltered original
            filterNames.add(0, null);
            // The null placeholder is inserted into the caller's list itself before the copy is
            // made.
            this.filterNames = new ArrayList<String>();
            this.filterNames.addAll(filterNames);
            // Sizing the cache and lastIndex here must come before initFilterLoader, which sizes
            // filterReady from the same list.
            filterBitmaps = new Bitmap[filterNames.size()];
            lastIndex = (filterNames.size() - 1);
            initFilterLoader();
        }
    }

    public boolean hasPreviousFilter() {
        return currentIndex != 0;
    }

    /**
     * Takes the view size from the decoded bitmap, so later drags are measured in bitmap pixels.
     * It returns false if decoding or the layout cast throws. The context must be an Activity and
     * the layout params must be RelativeLayout params.
     */
    public boolean loadBitmap(String filePath) {
        needsOriginDraw = true;
        bitmapPath = filePath;
        try {
            viewWidth = getOriginBitmap().getWidth();
            viewHeight = getOriginBitmap().getHeight();

            int navHeight = AppUtils.getRealHeight((Activity) getContext());
            // Centres a short image vertically. With a real height of 1920 and a bitmap 1080 high,
            // the top margin is (1920 - 1080) / 2 = 420.
            if (viewHeight < navHeight) {
                int topMargin = (navHeight - viewHeight) / 2;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
                params.setMargins(0,topMargin,0,0);
                setLayoutParams(params);
            }
            this.leftOffset = 0;
            this.rightOffset = viewWidth;
            fullRect.set(0, 0, viewWidth, viewHeight);
            drawRect.set(fullRect);
            savedRect.set(fullRect);
            ready = false;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // refresh ui
    public void refreshBitmaps() {
        // The listener receives the new index so it can show the filter name.
        if (filterNameListener != null) {
            filterNameListener.onProgress(this.currentIndex);
        }
        // The flag makes beginDrag reject touches while the three bitmaps may be rendered on this
        // thread. postInvalidate lets this run from a pool thread as well as the UI thread.
        isAnimating = true;
        upBitmap = getBitmap(getUpIndex());
        currentBitmap = getBitmap(currentIndex);
        nextBitmap = getBitmap(getNextIndex());
        resetOffsets();
        postInvalidate();
        isAnimating = false;
    }

    /**
     * Synchronized so the pool threads and the UI thread never render the same index twice; the
     * isMissing check is repeated inside the lock for that reason.
     */
    public synchronized void generateFilter(int index) {
        String configFile = this.filterNames.get(index);

        if (!isMissing(index)) {
            return;
        }
        long begin;
        if (configFile != null) {
            // free filters far from the current one when memory runs short
            float allocCount = getOriginBitmapCount();
            float rawFreeCount = MemoryUtil.getAvailableMemoryMb();
            if (rawFreeCount - allocCount < 2 * allocCount) {
                recycleDistant(currentIndex);
            }

            begin = System.currentTimeMillis();
            // Filtering writes back into a mutable copy, so the shared photo stays unfiltered.
            Bitmap outBitmap = getOriginBitmap().copy(Bitmap.Config.ARGB_8888, true);
            CGENativeLibrary.filterImage_MultipleEffectsWriteBack(outBitmap, configFile, 1.0f);
            filterBitmaps[index] = outBitmap;
        } else {
            begin = System.currentTimeMillis();
            // The unfiltered entry shares the origin bitmap rather than copying it.
            filterBitmaps[index] = getOriginBitmap();
        }
        Logger.error(" 本次滤镜消耗了 index ＝ " + index + " " + (System.currentTimeMillis() - begin) + " 毫秒 ");
        if (!ready) {
            filterReady[index] = true;
            checkReady();
        }
    }

    /**
     * Counts rendered entries until enough exist for current, up and next. For example, 10 entries
     * need 3, while a 2-entry list needs both.
     */
    public void checkReady() {
        int sum = 0;
        for (boolean readyStatus : filterReady) {
            if (readyStatus) {
                sum++;
            }
        }
        if (sum >= Math.min(3, filterReady.length)) {
            this.ready = true;
            refreshBitmaps();
            ThreadPool pool = executor;
            // The loop stops early if onDetachedFromWindow has already cleared the pool.
            for (int index = 0; pool != null && index <= this.lastIndex; index++) {
                pool.submit(new FilterThreadTask(this, index));
            }
        }
    }

    /**
     * The pool is created once and reused across calls; the readiness flags are rebuilt for the
     * new list.
     */
    public void initFilterLoader() {
        if (executor == null) {
            executor = new ThreadPool(3);
        }
        filterReady = new boolean[this.filterNames.size()];
        executor.submit(new FilterNavigationTask(this));
    }

    public void enableTouch() {
        touchEnabled = true;
    }

    public void disableTouch() {
        touchEnabled = false;
    }

    /**
     * Photo size in MB times lastIndex, the number of filtered entries. For example, a 1080×1440
     * ARGB_8888 photo is 6,220,800 bytes, or about 5.93 MB each.
     */
    public float getAllFilterMemoryCount() {
        return (float) getOriginBitmap().getByteCount() / 1024 / 1024 * this.lastIndex;
    }

    public String getBitmapPath() {
        return bitmapPath;
    }


    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Returns 0 when there is no decoded photo.
     */
    public float getOriginBitmapCount() {
        return getOriginBitmap() == null ? 0f : (float) getOriginBitmap().getByteCount() / 1024 / 1024;
    }

    /**
     * Returns the view's current composed frame at the photo's size, or null if the photo has no
     * area.
     */
    public Bitmap getSyntheticBitmap() {
        Bitmap syntheticBitmap = null;
        if (getOriginBitmap().getWidth() > 0 && getOriginBitmap().getHeight() > 0) {
            syntheticBitmap = Bitmap.createBitmap(getOriginBitmap().getWidth(), getOriginBitmap().getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(syntheticBitmap);
            PaintFlagsDrawFilter setfil = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
            canvas.setDrawFilter(setfil);
            draw(canvas);
        }
        return syntheticBitmap;
    }

    //    <editor-fold desc="Override Method">
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Shuts the pool down so checkReady cannot submit more work after detach.
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        if (velocityTracker != null) {
            try {
                velocityTracker.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
            velocityTracker = null;
        }
        // These recycles may hit bitmaps shared between the cache, the origin and the up, current
        // and next fields; each isRecycled check avoids recycling the same bitmap twice.
        if (filterBitmaps != null && filterBitmaps.length > 0) {
            for (Bitmap bitmap : filterBitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        if (originBitmap != null && !originBitmap.isRecycled()) {
            originBitmap.recycle();
        }
        if (upBitmap != null && !upBitmap.isRecycled()) {
            upBitmap.recycle();
        }
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            currentBitmap.recycle();
        }
        if (nextBitmap != null && !nextBitmap.isRecycled()) {
            nextBitmap.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // The first frame after initView or loadBitmap shows only the plain photo, clipped to
            // drawRect.
            if (needsOriginDraw && getOriginBitmap() != null) {
                needsOriginDraw = false;
                canvas.drawBitmap(getOriginBitmap(), drawRect, drawRect, paint);
            } else {
                // The under-layer is drawn only when both neighbours are available. Source and
                // destination rects match, so nothing is scaled.
                if (upBitmap != null && !upBitmap.isRecycled() && nextBitmap != null && !nextBitmap.isRecycled()) {
                    if (movingRight) {
                        canvas.drawBitmap(upBitmap, fullRect, fullRect, paint);
                    } else {
                        canvas.drawBitmap(nextBitmap, fullRect, fullRect, paint);
                    }
                }
                if (currentBitmap != null && !currentBitmap.isRecycled()) {
                    canvas.drawBitmap(currentBitmap, drawRect, drawRect, paint);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = false;
        // setArTextInterface must be called before any touch arrives. A press that dismisses the
        // gate is not consumed, so the rest of that gesture does not reach this view.
        if (this.arTextInterface.canDismiss() && event.getAction() == MotionEvent.ACTION_DOWN) {
            this.arTextInterface.onDismissed();
        } else {
            if (touchEnabled && ready) {
                consumed = true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Returning false on a press during a slide means Android sends the rest
                        // of that gesture elsewhere.
                        consumed = beginDrag(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        moveDrag(event);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        endDrag(event);
                        break;
                }
            }
        }
        return consumed;
    }
    //    </editor-fold>

    public void setArTextInterface(DismissGate arTextInterface) {
        this.arTextInterface = arTextInterface;
    }

    public void setFilterNameChangeListener(ProgressListener filterNameListener) {
        this.filterNameListener = filterNameListener;
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
    }
}
