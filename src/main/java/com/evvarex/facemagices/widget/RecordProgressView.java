/*
 * start() clears the count and posts a tick every STEP milliseconds on the view's own queue. Each
 * tick adds STEP to elapsed and redraws, and onDraw turns elapsed into the arc's sweep. The
 * running flag and removeCallbacks together let stop() end the cycle even when a tick is already
 * queued.
 */
package com.evvarex.facemagices.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * The ring that fills while a video records; when the longest recording time has passed it
 * tells its listener.
 */
public class RecordProgressView extends View {
	public interface OnProgressListener {
		void onProgressEnd();
	}

	/** The longest recording, in milliseconds. */
	public static final int MAX_DURATION = 10000;
	/**
	 * Tick interval in milliseconds; 10000 / 100 gives 100 ticks to a full ring.
	 */
	private static final int STEP = 100;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private OnProgressListener onProgressListener;
	private int elapsed;
	private boolean running;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!running) {
				return;
			}
			elapsed += STEP;
			invalidate();
			// elapsed reaches 10000 on the hundredth tick; the listener is called once and no
			// further tick is posted.
			if (elapsed >= MAX_DURATION) {
				running = false;
				if (onProgressListener != null) {
					onProgressListener.onProgressEnd();
				}
			} else {
				postDelayed(this, STEP);
			}
		}
	};

	public RecordProgressView(Context context) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.RED);
	}

	public void setOnProgressListener(OnProgressListener onProgressListener) {
		this.onProgressListener = onProgressListener;
	}

	public void start() {
		// Dropping a pending tick keeps a restart from running two tick chains, which would fill
		// the ring twice as fast.
		removeCallbacks(tick);
		elapsed = 0;
		running = true;
		postDelayed(tick, STEP);
	}

	public void stop() {
		// elapsed is kept, so the ring stays drawn where it stopped until the next start.
		running = false;
		removeCallbacks(tick);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is a twelfth of the width, at least 4 px, and the oval is inset by half of it
		// so the stroke stays inside: width 120 gives stroke 10 and oval 5 to 115.
		float stroke = Math.max(4, getWidth() / 12f);
		paint.setStrokeWidth(stroke);
		oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
		// Starts at the top (-90 degrees) and sweeps clockwise; 2500 ms elapsed gives 90 degrees.
		canvas.drawArc(oval, -90, 360f * elapsed / MAX_DURATION, false, paint);
	}
}
