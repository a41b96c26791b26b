/*
 * Builds a scroll view whose top header grows as the user pulls down past the top and shrinks back
 * on release. readAttributes puts a vertical layout into the HeaderScrollView made by
 * createScrollView; that layout holds a header container, with the zoom view beneath the header
 * view, and an optional inflated footer. onLayout records the header's resting size on its first
 * layout, and applyScrollZoom adds the pull distance to that size. animateReset hands the shrink
 * back to ZoomAnimator, and the setters rebuild the header container with the zoom view kept
 * beneath the header view.
 */
package com.pribelor.magics.view.pulltozoom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class PullToZoomScrollViewEx extends PullToZoomBaseScrollView {
    static final Interpolator ZOOM_INTERPOLATOR = new ZoomInterpolator();
    /**
     * Resting header size in pixels, captured on first layout or taken from setHeaderLayoutParams;
     * applyScrollZoom adds the pull distance to these values.
     */
    int headerWidth;
    int headerHeight;
    FrameLayout headerContainer;
    /**
     * When false, applyScrollZoom resizes the container but leaves the zoom view's own height
     * unchanged.
     */
    boolean isZoomEnabled = true;
    private LinearLayout rootLayout;
    private View footerView;
    private ZoomAnimator zoomAnimator = new ZoomAnimator(this);

    public PullToZoomScrollViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        // Casts scrollView to HeaderScrollView to register a ScrollChangeListener bound to this
        // view.
        super(context, attrs);

        ((HeaderScrollView) scrollView)
                .setOnScrollViewChangedListener(new ScrollChangeListener(this)); // 在此设置scrollView的变化监听
    }

    @Override
    protected View createContentView(Context context, AttributeSet attrs) {
        return createScrollView(context, attrs);
    }

    @Override
    protected void applyScrollZoom(int offset) {

        // An unfinished reset animation is finished before the drag-driven sizes are applied.
        if (zoomAnimator != null && !zoomAnimator.isFinished())
            zoomAnimator.finishAnimation();

        ViewGroup.LayoutParams localLayoutParams = headerContainer.getLayoutParams();

        // The sign of offset is ignored. Example: offset -100 with a 400x300 resting header gives
        // a 500x400 container.
        localLayoutParams.height = (Math.abs(offset) + headerHeight);
        localLayoutParams.width = (Math.abs(offset) + headerWidth);

        headerContainer.setLayoutParams(localLayoutParams);
        // With offset 100 the header view's content scrolls to y -25 (shifted down 25 px) and the
        // scroll view to y 50. The container scrolls to x 50, half its 100 px extra width, so the
        // enlarged content stays horizontally centred.
        headerView.scrollTo(0, -Math.abs(offset) / 4);

        ((ScrollView) this.scrollView).scrollTo(0, Math.abs(offset) / 2);

        headerContainer.scrollTo(Math.abs(offset) / 2, 0);

        // Only the zoom view's height changes; its width follows its own layout params.
        if (isZoomEnabled) {
            ViewGroup.LayoutParams localLayoutParams1 = zoomView.getLayoutParams();
            localLayoutParams1.height = (Math.abs(offset) + headerHeight);
            zoomView.setLayoutParams(localLayoutParams1);
        }
    }

    @Override
    public void readAttributes(TypedArray paramTypedArray) {
        // Builds the content tree: a vertical rootLayout holding the header container and then an
        // optional footer. The zoom view is added before the header view, so the header draws
        // above it.
        rootLayout = new LinearLayout(getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        headerContainer = new FrameLayout(getContext());

        if (zoomView != null)
            headerContainer.addView(zoomView);
        if (headerView != null)
            headerContainer.addView(headerView);

        // Index 2 of the attribute array holds the footer layout resource; 0 or a missing value
        // means no footer.
        final int footerViewResourceId = paramTypedArray.getResourceId(2, 0);
        if (footerViewResourceId > 0)
            this.footerView = LayoutInflater.from(getContext()).inflate(footerViewResourceId, null,
                    false);

        rootLayout.addView(headerContainer);

        if (footerView != null) {
            rootLayout.addView(footerView);
        }

        // Sets the inherited zoomRatio to a fixed 3.5, whatever the attributes say.
        zoomRatio = 3.5f;

        // Clipping is turned off so a zoom view enlarged past the container's bounds can still
        // draw.
        rootLayout.setClipChildren(false);
        headerContainer.setClipChildren(false);

        ((ScrollView) this.scrollView).addView(rootLayout);
    }

    protected ScrollView createScrollView(Context context, AttributeSet attrs) {
        ScrollView localScrollView = new HeaderScrollView(this, context, attrs);
        localScrollView.setId(5382);
        return localScrollView;
    }

    @Override
    protected void animateReset() {
        // Starts ZoomAnimator's return to the resting size, with a duration argument of 200.
        zoomAnimator.startReset(200L);
    }

    @Override
    protected boolean isAtTop() {
        // The view counts as at the top only when the scroll view's vertical scroll is exactly 0.
        return ((ScrollView) this.scrollView).getScrollY() == 0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The resting size is captured once, on the first layout with a zoom view present while
        // headerHeight is still 0; later layouts keep it.
        if ((this.headerHeight == 0) && (this.zoomView != null)) {
            this.headerHeight = this.headerContainer.getHeight();
            this.headerWidth = this.headerContainer.getWidth();
        }
    }

    public void setHeaderLayoutParams(LinearLayout.LayoutParams layoutParams) {

        if (this.headerContainer != null) {
            this.headerContainer.setLayoutParams(layoutParams);
            // The given params become the resting size used by applyScrollZoom, and zooming is
            // enabled again.
            this.headerHeight = layoutParams.height;
            this.headerWidth = layoutParams.width;
            this.isZoomEnabled = true;
        }
    }

    @Override
    public void setHeaderView(View view) {
        if (headerContainer != null && view != null) {
            // Rebuilding from empty keeps the zoom view beneath the new header view. A null view
            // or a missing container leaves the header unchanged.
            headerContainer.removeAllViews();
            headerView = view;
            if (zoomView != null)
                headerContainer.addView(zoomView);

            headerContainer.addView(headerView);
        }
    }

    @Override
    public void setHideHeader(boolean hideHeader) {
        // Acts only on a real change of state once the container exists. GONE removes the header
        // from layout rather than just hiding it.
        if (hideHeader != isHeaderHidden() && headerContainer != null) {
            super.setHideHeader(hideHeader);
            if (hideHeader)
                headerContainer.setVisibility(GONE);
            else
                headerContainer.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void setZoomView(View view) {
        if (headerContainer != null && view != null) {
            // Rebuilding from empty puts the new zoom view first, so an existing header view still
            // draws above it.
            headerContainer.removeAllViews();
            zoomView = view;
            headerContainer.addView(zoomView);
            if (headerView != null)
                headerContainer.addView(headerView);

        }
    }

}
