/*
 * Movable, turnable picture sticker. dispatchDraw paints the dashed frame and three corner handles
 * over the content only when the sticker is editable and selected. onTouchEvent checks a down near
 * each of those corners first, in the order delete, mirror, turn-and-scale. Other touches drag the
 * sticker by its FrameLayout margins and pass through a GestureDetector, which reports single and
 * double taps to the delegate. Mirroring is kept in reverseStatus and applied as negative view
 * scales.
 */
package com.pribelor.magics.view.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.pribelor.magics.dto.StickerElement;

/**
 * A picture sticker. While editable it shows a frame with three handles: delete (top right),
 * mirror (top left) and turn-and-scale (bottom right); dragging the sticker moves it within the
 * restriction size. Taps go to the StickerDelegate. reverseStatus: 0 normal, 1 upside down, 2
 * left-right, 3 both.
 */
public class BitmapStickerView extends StickerView {

	private StickerDelegate delegate;

	private boolean editable;

	private boolean replaceFaceEnabled;

	private int reverseStatus;

	private int restrictionWidth;

	private int restrictionHeight;

	private final int handleRadius;

	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final GestureDetector gestureDetector;

	/**
	 * 0 nothing, 1 moving, 2 turning and scaling.
	 */
	private int touchMode;

	private float lastRawX;

	private float lastRawY;

	private float startAngle;

	private float startDistance;

	private float startRotation;

	private float startScale;

	public BitmapStickerView(StickerElement element) {
		super(element);
		// This is 10 dp in pixels, so on a density of 3 it is 30.
		handleRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		setWillNotDraw(false);
		setClipChildren(false);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(2f);
		framePaint.setPathEffect(new DashPathEffect(new float[] { 10f, 6f }, 0f));
		handlePaint.setColor(Color.WHITE);
		gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				onContentTap();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (delegate != null) {
					delegate.onContentDoubleTap(BitmapStickerView.this);
				}
				return true;
			}
		});
	}

	/**
	 * A single tap on the content; a label opens its text instead.
	 */
	protected void onContentTap() {
		if (delegate != null) {
			delegate.onContentClicked(this);
		}
	}

	/**
	 * Whether the turn-and-scale handle works.
	 */
	protected boolean canChangeSize() {
		return true;
	}

	public void setDelegate(StickerDelegate delegate) {
		this.delegate = delegate;
	}

	public void setBitmap(Bitmap bitmap) {
		contentView.setImageBitmap(bitmap);
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
		invalidate();
	}

	public boolean isReplaceFaceEnabled() {
		return replaceFaceEnabled;
	}

	/**
	 * In replace-face mode the frame turns red.
	 */
	public void setReplaceFaceEnabled(boolean replaceFaceEnabled) {
		this.replaceFaceEnabled = replaceFaceEnabled;
		invalidate();
	}

	public int getReverseStatus() {
		return reverseStatus;
	}

	public void setReverseStatus(int reverseStatus) {
		this.reverseStatus = reverseStatus;
		applyScale();
	}

	@Override
	protected void applyScale() {
		// A negative scale flips the view on that axis. With reverseStatus 3 and scale 1.2, both
		// axes get -1.2.
		setScaleX(reverseStatus == 2 || reverseStatus == 3 ? -scale : scale);
		setScaleY(reverseStatus == 1 || reverseStatus == 3 ? -scale : scale);
	}

	public void setRestricationWidth(int width) {
		this.restrictionWidth = width;
	}

	public void setRestrictionHeight(int height) {
		this.restrictionHeight = height;
	}

	/**
	 * Starts or stops an animated (gif) content.
	 */
	public void setGifEnabled(boolean enabled) {
		Drawable drawable = contentView.getDrawable();
		if (drawable instanceof Animatable) {
			if (enabled) {
				((Animatable) drawable).start();
			} else {
				((Animatable) drawable).stop();
			}
		}
	}

	/**
	 * Stops the content and lets go of it.
	 */
	public void release() {
		// Stopped while the drawable is still set, because once it is cleared there is nothing
		// left to stop.
		setGifEnabled(false);
		contentView.setImageDrawable(null);
		delegate = null;
	}

	@Override
	public void syncElement() {
		super.syncElement();
		element.setReverseStatus(reverseStatus);
		if (element instanceof StickerElement) {
			((StickerElement) element).isSelected = isSelected();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (editable && isSelected()) {
			framePaint.setColor(replaceFaceEnabled ? Color.RED : Color.WHITE);
			// Inset by one pixel so the two-pixel stroke lies inside the view.
			canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, framePaint);
			canvas.drawCircle(0, 0, handleRadius, handlePaint);
			canvas.drawCircle(getWidth(), 0, handleRadius, handlePaint);
			canvas.drawCircle(getWidth(), getHeight(), handleRadius, handlePaint);
		}
	}

	private boolean near(MotionEvent event, float x, float y) {
		// Event coordinates are in the view's own unrotated, unscaled frame, so a corner matches
		// when the touch is within twice the handle radius of it each way.
		return Math.abs(event.getX() - x) <= handleRadius * 2 && Math.abs(event.getY() - y) <= handleRadius * 2;
	}

	private float[] centerOnScreen() {
		int[] location = new int[2];
		((View) getParent()).getLocationOnScreen(location);
		// The centre in screen pixels, to compare with raw event coordinates.
		return new float[] { location[0] + getLeft() + getWidth() / 2f, location[1] + getTop() + getHeight() / 2f };
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handles = editable && isSelected();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastRawX = event.getRawX();
			lastRawY = event.getRawY();
			touchMode = 1;
			// Each handle answers only while it is drawn. Returning before the detector keeps a
			// handle press from also counting as a tap on the content.
			if (handles && near(event, getWidth(), 0)) {
				touchMode = 0;
				if (delegate != null) {
					delegate.onDeleteClicked(this);
				}
				return true;
			}
			if (handles && near(event, 0, 0)) {
				touchMode = 0;
				if (delegate != null) {
					delegate.onLeftTop(this);
				}
				return true;
			}
			if (handles && canChangeSize() && near(event, getWidth(), getHeight())) {
				touchMode = 2;
				float[] center = centerOnScreen();
				// Raw screen coordinates are used because the view turns and scales under the
				// finger, which would change its own local coordinates.
				float dx = event.getRawX() - center[0];
				float dy = event.getRawY() - center[1];
				startAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
				startDistance = (float) Math.sqrt(dx * dx + dy * dy);
				startRotation = rotationDegree;
				startScale = scale;
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == 2) {
				float[] center = centerOnScreen();
				float dx = event.getRawX() - center[0];
				float dy = event.getRawY() - center[1];
				float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
				float distance = (float) Math.sqrt(dx * dx + dy * dy);
				// Turning follows the change of angle around the centre, and scaling follows the
				// change of distance. Going from 45° and 100 pixels to 90° and 150 pixels adds 45
				// degrees and multiplies the start scale by 1.5. The scale never goes below 0.2.
				setRotationDegree(startRotation + angle - startAngle);
				if (startDistance > 0f) {
					setScale(Math.max(0.2f, startScale * distance / startDistance));
				}
				return true;
			}
			// Moving does not depend on the handles being shown. It needs FrameLayout margins to
			// position the sticker.
			if (touchMode == 1 && getLayoutParams() instanceof FrameLayout.LayoutParams) {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
				int left = params.leftMargin + (int) (event.getRawX() - lastRawX);
				int top = params.topMargin + (int) (event.getRawY() - lastRawY);
				// The sticker's centre stays within the restriction size.
				if (restrictionWidth > 0) {
					// Keeps left + width / 2 between 0 and restrictionWidth. For width 200 and
					// restrictionWidth 1000, left stays between -100 and 900.
					left = Math.max(-getWidth() / 2, Math.min(restrictionWidth - getWidth() / 2, left));
				}
				if (restrictionHeight > 0) {
					top = Math.max(-getHeight() / 2, Math.min(restrictionHeight - getHeight() / 2, top));
				}
				params.leftMargin = left;
				params.topMargin = top;
				setLayoutParams(params);
				// Updated after each step so the next move adds only the new distance.
				lastRawX = event.getRawX();
				lastRawY = event.getRawY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Ends a turn without the detector, which never saw the down of that gesture.
			if (touchMode == 2) {
				touchMode = 0;
				return true;
			}
			touchMode = 0;
			break;
		default:
			break;
		}
		gestureDetector.onTouchEvent(event);
		// Every touch is consumed, even when the sticker is not editable, so the rest of the
		// gesture keeps coming here.
		return true;
	}
}
