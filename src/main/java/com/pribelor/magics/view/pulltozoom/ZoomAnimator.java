/*
 * Spring-back of the PullToZoomScrollViewEx header. startReset records how far the header is
 * stretched and posts this runnable. Each run sets the header, and the zoom view when zoom is on,
 * to a scale eased towards 1, then posts itself again until the scale is no longer above 1.
 * finishAnimation stops the chain between runs.
 */
package com.pribelor.magics.view.pulltozoom;

import android.os.SystemClock;
import android.view.ViewGroup;

/**
 * Springs the zoomed header of a PullToZoomScrollViewEx back to its resting height.
 */
class ZoomAnimator implements Runnable {

	final PullToZoomScrollViewEx view;

	private boolean finished = true;

	private long startTime;

	private long duration;

	private float startScale;

	ZoomAnimator(PullToZoomScrollViewEx view) {
		this.view = view;
	}

	public boolean isFinished() {
		return finished;
	}

	public void finishAnimation() {
		finished = true;
		view.removeCallbacks(this);
	}

	/**
	 * Starts shrinking the header from its current height over the given milliseconds.
	 */
	public void startReset(long duration) {
		if (view.headerContainer == null || view.headerHeight <= 0) {
			return;
		}
		startTime = SystemClock.uptimeMillis();
		this.duration = duration;
		// The stretch is a ratio of the resting height: a bottom at 450 with headerHeight 300
		// gives 1.5.
		startScale = view.headerContainer.getBottom() / (float) view.headerHeight;
		finished = false;
		view.post(this);
	}

	@Override
	public void run() {
		// A finished or cancelled run returns without posting again, which ends the chain.
		if (finished || view.zoomView == null) {
			return;
		}
		float progress = (SystemClock.uptimeMillis() - startTime) / (float) duration;
		float scale = startScale - (startScale - 1.0f) * PullToZoomScrollViewEx.ZOOM_INTERPOLATOR.getInterpolation(Math.min(progress, 1f));
		ViewGroup.LayoutParams params = view.headerContainer.getLayoutParams();
		if (scale > 1.0f) {
			params.height = (int) (scale * view.headerHeight);
			// The width grows by the same scale. For example, headerWidth 600 at scale 1.5 becomes
			// 900 and is scrolled by 150 to stay centred.
			params.width = (int) (scale * view.headerWidth);
			view.headerContainer.setLayoutParams(params);
			if (view.isZoomEnabled) {
				ViewGroup.LayoutParams zoomParams = view.zoomView.getLayoutParams();
				zoomParams.height = (int) (scale * view.headerHeight);
				view.zoomView.setLayoutParams(zoomParams);
			}
			// The widened header is kept centred, as applyScrollZoom does.
			view.headerContainer.scrollTo((params.width - view.headerWidth) / 2, 0);
			view.post(this);
		} else {
			// Sets the exact resting sizes rather than scaled ones, so no rounding is left over
			// from the last step.
			params.height = view.headerHeight;
			params.width = view.headerWidth;
			view.headerContainer.setLayoutParams(params);
			view.headerContainer.scrollTo(0, 0);
			if (view.isZoomEnabled) {
				ViewGroup.LayoutParams zoomParams = view.zoomView.getLayoutParams();
				zoomParams.height = view.headerHeight;
				view.zoomView.setLayoutParams(zoomParams);
			}
			finished = true;
		}
	}
}
