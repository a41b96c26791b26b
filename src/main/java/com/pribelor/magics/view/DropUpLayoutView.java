/*
 * Stacks a back view (child 0) and a content view (child 1) at the origin, both sized to child 0's
 * measured size. The content opens upward by translationY, from 0 (closed, state 0) to minus its
 * height (open, state 1). Vertical drags are intercepted, moveContent shifts the content by each
 * move's delta within that range, and release settles it open or closed by distance and speed. The
 * SizeListener gets onSizeChanged on every drag step. It gets onHeightChanged only when the
 * content is already at its target and the state differs from the one recorded at the down.
 */
package com.pribelor.magics.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.nineoldandroids.view.ViewHelper;

public class DropUpLayoutView extends ViewGroup {

    private float downX;

    private float downY;

    private float velocityX;

    /**
     * 0 when the last move went down, 1 when it went up, -1 when it did not move.
     */
    private int scrollDirection;

    private VelocityTracker velocityTracker;

    private View backView;

    View contentView;

    private boolean scrollEnabled = true;

    int state = 0;

    /**
     * Snapshot of state at each down, so a settle with no change does not notify.
     */
    int lastState = 0;

    SizeListener stateListener;

    Animation.AnimationListener animationListener = new DropUpAnimationListener(this);

    public DropUpLayoutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DropUpLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DropUpLayoutView(Context context) {
        super(context);
    }

    /**
     * A start of 0 means already closed, so the listener is notified directly. Otherwise a
     * DropUpAnimation runs from startY to 0.
     */
    private void animateToClosed(float startY){
        state = 0;
        if (startY == 0) {
            if (stateListener != null && lastState != state) {
                stateListener.onHeightChanged(state);
            }
        } else {
            DropUpAnimation animation = new DropUpAnimation(this, startY, 0);
            contentView.startAnimation(animation);
        }
    }

    /**
     * Same as animateToClosed, with the target at minus the content height.
     */
    private void animateToOpen(float startY) {
        state = 1;
        if (startY == -contentView.getMeasuredHeight()) {
            if (stateListener != null && lastState != state) {
                stateListener.onHeightChanged(state);
            }
        } else {
            DropUpAnimation animation = new DropUpAnimation(this, startY, -contentView.getMeasuredHeight());
            contentView.startAnimation(animation);
        }
    }

    /**
     * Turned on when a vertical drag is intercepted.
     */
    void enableDrawingCache(){
        int count = getChildCount();
        for(int index=0;index<count;index++){
            View child = getChildAt(index);
            if(child!=null)child.setDrawingCacheEnabled(true);
        }
    }
    void disableDrawingCache(){
        int count = getChildCount();
        for(int index=0;index<count;index++){
            View child = getChildAt(index);
            if(child!=null)child.setDrawingCacheEnabled(false);
        }
    }
    /**
     * height / |offset| > 3.5 means moved under about 28.6 % of the height, e.g. under 200 px of
     * 700. An offset of 0 divides to Infinity, which counts as under. Speed over 350 px/s
     * overrides the distance rule in the drag's direction. The speed is the tracker's y velocity.
     */
    private void finishDrag() {
        float offset = ViewHelper.getTranslationY(contentView);
        // Example for the upward branch: height 700 and offset -300 give 2.33, which is ≤ 3.5, so
        // it opens. With direction -1, distance alone decides.
        if (scrollDirection == 0) {
            if (contentView.getMeasuredHeight() / Math.abs(offset) > 3.5F || Math.abs(velocityX) > 350f) {
                animateToClosed(offset);
            } else {
                animateToOpen(offset);
            }
        } else if (scrollDirection == 1) {
            if (contentView.getMeasuredHeight() / Math.abs(offset) <= 3.5F || Math.abs(velocityX) > 350f) {
                animateToOpen(offset);
            } else {
                animateToClosed(offset);
            }
        } else if (contentView.getMeasuredHeight() / Math.abs(offset) <= 3.5F) {
            animateToOpen(offset);
        } else {
            animateToClosed(offset);
        }
        if(velocityTracker!=null)try{velocityTracker.clear();}catch(Exception ex){ex.printStackTrace();}
    }

    public boolean isOpen() {
        return state == 1;
    }

    /**
     * Jumps to closed without animation and without notifying the listener.
     */
    public void close() {
        state = 0;
        ViewHelper.setTranslationY(contentView, 0);
    }

    public void restoreState(){
        state = 0;
        animateToClosed(ViewHelper.getTranslationY(contentView));
    }

    /**
     * Example: height 600, current -550 and a delta of -100 give -650, clamped to -600. The
     * listener gets the unclamped-range result only after clamping.
     */
    private void moveContent(float newY) {
        float offset = ViewHelper.getTranslationY(contentView) + newY;
        if (offset < -contentView.getMeasuredHeight()) {
            offset = -contentView.getMeasuredHeight();
        } else if (offset > 0) {
            offset = 0;
        }
        if (stateListener != null) stateListener.onSizeChanged(contentView.getMeasuredHeight(), (int)offset);
        ViewHelper.setTranslationY(contentView, offset);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(velocityTracker!=null)try{velocityTracker.recycle();}catch(Exception ex){ex.printStackTrace();}
        velocityTracker = null;
    }

    /**
     * The down is recorded here as well as in onTouchEvent because onTouchEvent may never see it
     * when a child takes it. A move is intercepted only when scrolling is enabled, the down was
     * more than 200 px above the bottom, and the vertical distance exceeds the horizontal by more
     * than 5, for example dy 20 against dx 10. A reused tracker is cleared on down without adding
     * the down event.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = super.onInterceptTouchEvent(event);
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastState = state;
                downX = event.getX();
                downY = event.getY();
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                    if (velocityTracker != null)
                        velocityTracker.addMovement(event);
                } else {
                    velocityTracker.clear();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(scrollEnabled&&downY+200<getHeight()) {
                    float deltaY = Math.abs(downY - event.getY());
                    float deltaX = Math.abs(downX - event.getX());
                    if (deltaY - deltaX > 5) {
                        enableDrawingCache();
                        result = true;
                    }
                }
                break;
        }
        return result;
    }

    /**
     * Requires at least two children. Child 1 takes child 0's size, so the content matches the
     * back view.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View v = getChildAt(0);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        getChildAt(1).layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    /**
     * Children are cached on the first measure in which either is missing. Both get this view's
     * own specs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(backView==null||contentView==null) {
            backView  = getChildAt(0);
            contentView = getChildAt(1);
        }
        backView.measure(widthMeasureSpec, heightMeasureSpec);
        contentView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A move shifts the content by the delta from the previous event. trackVelocity runs before
     * downY is updated, so it sees the same delta. Always returns true, keeping the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastState = state;
                downX = event.getX();
                downY = event.getY();
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                    if (velocityTracker != null)
                        velocityTracker.addMovement(event);
                } else {
                    velocityTracker.clear();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                finishDrag();
                break;
            case MotionEvent.ACTION_MOVE:
                moveContent(event.getY() - downY);
                trackVelocity(event);
                downY = event.getY();
                break;
            default:
                break;
        }
        return true;
    }

    public void setIsOpenScroll(boolean open) {
        this.scrollEnabled = open;
    }

    public void setOnStateListener(SizeListener l) {
        stateListener = l;
    }

    /**
     * computeCurrentVelocity(1000) gives pixels per second.
     */
    private void trackVelocity(MotionEvent event) {
        float deltaY = event.getY() - downY;
        if (deltaY > 0) {
            scrollDirection = 0;
        } else if (deltaY < 0) {
            scrollDirection = 1;
        } else {
            scrollDirection = -1;
        }
        velocityTracker.addMovement(event);
        velocityTracker.computeCurrentVelocity(1000);
        velocityX = velocityTracker.getYVelocity();
    }
}
