/*
 * Stacks two children in one RelativeLayout: a BitmapZoomView holding the user's photo and, added
 * after it and so drawn above it, a MaskImageView holding the AR layer. Both children are laid out
 * at the origin at their own measured size, so the layers overlap exactly. showAr and hideAr each
 * start a 500 ms ViewShowAnimation, recording 1 or 0 in animationState. They are ignored while any
 * animation is running. onDraw builds a Camera translation from the window position plus
 * translateX/Y/Z and applies it around a pivot. getSyntheticBitmap renders both children, in child
 * order, into one bitmap sized to the AR layer.
 */
package com.pribelor.magics.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.dratatec.basic.views.OnDrawListener;

/**
 * 合成视图，叠加用户照片与AR图层
 */
public class ArSyntheticView extends RelativeLayout {

    /**
     * translateX, translateY and translateZ are package-visible and read on each onDraw, where
     * they form the camera translation. This class sets them only at their initial value of 0.
     */
    float translateZ = 0f;

    float translateX = 0;

    float translateY = 0;

    /**
     * Default 180, replaced through setMaxDepthZ.
     */
    float maxDepthZ = 180f;

    float depthX = 0f;

    float depthY = 0f;

    /**
     * windowX and windowY hold the view's position in its window, refreshed in onMeasure once the
     * view has a width.
     */
    private float windowX;

    private float windowY;

    /**
     * pivotX and pivotY are offsets from the window position, set by setPivot, around which onDraw
     * applies the camera matrix.
     */
    private float pivotX;

    private float pivotY;

    private Animation.AnimationListener animationListener = new ArSyntheticAnimationListener(this);

    BitmapZoomView userPhotoView;

    MaskImageView arImageView;

    /**
     * 1 for a show and 0 for a hide. It is set before the animation starts.
     */
    int animationState;

    Matrix matrix;

    private Camera camera;

    PanelListener callback;

    public ArSyntheticView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initChildViews(context);
    }

    public ArSyntheticView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChildViews(context);
    }

    public ArSyntheticView(Context context) {
        super(context);
        initChildViews(context);
    }

    /**
     * The photo view is added first so the AR layer draws on top of it. The Camera and Matrix are
     * created once and reused by every onDraw.
     */
    private void initChildViews(Context context) {
        userPhotoView = new BitmapZoomView(context);
        addView(userPhotoView);
        arImageView = new MaskImageView(context);
        addView(arImageView);

        camera = new Camera();
        matrix = new Matrix();
        matrix.reset();
    }

    /**
     * setWillNotDraw(false) is needed because a ViewGroup skips its own onDraw by default, and
     * onDraw is where the camera matrix reaches the canvas.
     */
    public void showAr() {
        if (getAnimation() == null) {
            animationState = 1;
            setWillNotDraw(false);
            ViewShowAnimation animation = new ViewShowAnimation(this);
            animation.setDuration(500);
            animation.setAnimationListener(animationListener);
            startAnimation(animation);
        }
    }

    public void setPivot(float x, float y) {
        this.pivotX = x;
        this.pivotY = y;
    }

    public void setUserPhotoWithFlag(Bitmap bitmap,boolean isDefault){
        if(userPhotoView!=null)userPhotoView.loadBitmap(bitmap,isDefault);
    }
    public void hideAr() {
        if (getAnimation() == null) {
            animationState = 0;
            setWillNotDraw(false);
            ViewShowAnimation animation = new ViewShowAnimation(this);
            animation.setDuration(500);
            animation.setAnimationListener(animationListener);
            startAnimation(animation);
        }
    }

    public void setUserPhotoOffset(float dx, float dy) {
        if (userPhotoView != null) userPhotoView.setPivot(dx, dy);
    }

    /**
     * Height comes from the AR layer's drawn bitmap, while getArWidth uses the AR view's own
     * width.
     */
    public int getArHeight() {
        return arImageView != null ? arImageView.getDrawBitmapHeight() : 0;
    }

    public int getArWidth() {
        return arImageView != null ? arImageView.getWidth() : 0;
    }

    public float getDepthX() {
        return depthX;
    }

    public float getDepthY() {
        return depthY;
    }

    public BitmapZoomView getMultiTouchView() {
        return userPhotoView;
    }

    public int getOriginalArHeight() {
        return arImageView != null ? arImageView.getBitmapHeight() : 0;
    }

    public int getOriginalArWidth() {
        return arImageView != null ? arImageView.getBitmapWidth() : 0;
    }

    /**
     * Returns null when either AR dimension is 0. Children are drawn straight onto a fresh canvas,
     * so the camera matrix set in onDraw does not apply to the result.
     */
    public Bitmap getSyntheticBitmap() {
        Bitmap bitmap = null;
        if(getArWidth()>0&&getArHeight()>0) {
            bitmap = Bitmap.createBitmap(getArWidth(), getArHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            final int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View v = getChildAt(i);
                if (v != null) v.draw(canvas);
            }
        }
        return bitmap;
    }

    public Bitmap getUserPhoto() {
        return userPhotoView != null ? userPhotoView.getBitmap() : null;
    }

    /**
     * The y translation is negated because Camera's y axis points up while the canvas's points
     * down. The pre and post translations make the transform act about the point (windowX +
     * pivotX, windowY + pivotY). For example, with all translations 0 the camera matrix is
     * identity and the two translations cancel, leaving identity.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        camera.save();
        camera.translate(windowX + translateX, -(windowY + translateY), translateZ);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-(windowX + pivotX), -(windowY + pivotY));
        matrix.postTranslate(windowX + pivotX,  windowY + pivotY);
        canvas.setMatrix(matrix);
    }

    /**
     * Each child is placed at (0, 0) at its measured size, so RelativeLayout's own placement of
     * the children is overwritten.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            if (v != null) v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        }
    }

    /**
     * Each child is measured with this view's own specs. The window location is read only once a
     * previous layout has given the view a width.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            if (v != null) v.measure(widthMeasureSpec, heightMeasureSpec);
        }
        if(getWidth()>0) {
            int[] position = {0, 0};
            getLocationInWindow(position);
            windowX = position[0];
            windowY = position[1];
        }
    }

    /**
     * postInvalidate lets this be called from a thread other than the UI thread.
     */
    public void setArBitmap(Bitmap bitmap) {
        if (arImageView != null) {
            arImageView.setBitmap(bitmap);
            arImageView.postInvalidate();
        }
    }

    public void setCallback(PanelListener callback) {
        this.callback = callback;
    }

    public void setMaxDepthX(float depthx) {
        this.depthX = depthx;
    }

    public void setMaxDepthY(float depthy) {
        this.depthY = depthy;
    }

    public void setMaxDepthZ(float depthz) {
        this.maxDepthZ = depthz;
    }

    public void setOnDrawListener(OnDrawListener listener) {
        if (arImageView != null) arImageView.setOnDrawListener(listener);
    }

    public void setUserPhoto(Bitmap photo) {
        if (userPhotoView != null) userPhotoView.setBitmap(photo);
    }

    public void setUserPhotoMatrix(Matrix matrix) {
        if (userPhotoView != null) userPhotoView.setMatrix(matrix);
    }
}
