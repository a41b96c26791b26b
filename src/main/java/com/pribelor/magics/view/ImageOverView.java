package com.pribelor.magics.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * ImageView that animates its picture in (open animation: fades and grows into place) or a given
 * bitmap out (over animation: fades out while growing), for example a snapshot of the screen laid
 * over a transition. The picture is the view's own drawable, or the bitmap given by setBitmap
 * unless useImageSrcBitmap is set. A given bitmap belongs to the view and is recycled when the
 * animation ends.
 */
public class ImageOverView extends ImageView {

	float progress;

	boolean animationEnded = true;

	boolean hideOnEnd;

	Bitmap bitmap;

	Animation.AnimationListener animationListener;

	private boolean useImageSrcBitmap = true;

	private boolean openAnim;

	/**
	 * -1 fades and scales; any other type only fades.
	 */
	private int currentAnimType = -1;

	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	private final Rect bounds = new Rect();

	public ImageOverView(Context context) {
		super(context);
	}

	public ImageOverView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageOverView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCurrentAnimType(int currentAnimType) {
		this.currentAnimType = currentAnimType;
	}

	public void setAnimFinishedAutoHide(boolean hide) {
		this.hideOnEnd = hide;
	}

	public void setUseImageSrcBitmap(boolean useImageSrcBitmap) {
		this.useImageSrcBitmap = useImageSrcBitmap;
	}

	public void setOpenAnim(boolean openAnim) {
		this.openAnim = openAnim;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		invalidate();
	}

	/**
	 * Starts the animation with the current open/over setting.
	 */
	public void startAnim(int duration) {
		animationEnded = false;
		progress = 0f;
		ImageOverAnimation animation = new ImageOverAnimation(this);
		animation.setDuration(duration);
		animation.setAnimationListener(new OverViewAnimListener(this));
		startAnimation(animation);
		invalidate();
	}

	public void startOverAnim(int duration) {
		openAnim = false;
		startAnim(duration);
	}

	/**
	 * Animates a copy of the given bitmap (the caller keeps and may recycle its own), in when open
	 * is true, out otherwise.
	 */
	public void startAnimation(Bitmap source, boolean open) {
		useImageSrcBitmap = false;
		setBitmap(source.copy(source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888, false));
		openAnim = open;
		startAnim(350);
	}

	public void cancelAnim() {
		clearAnimation();
		animationEnded = true;
	}

	/**
	 * Stops any animation and shows the plain picture again.
	 */
	public void reset() {
		cancelAnim();
		progress = 0f;
		openAnim = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap source = useImageSrcBitmap ? null : bitmap;
		if (source != null && source.isRecycled()) {
			return;
		}
		bounds.set(0, 0, getWidth(), getHeight());
		if (animationEnded) {
			if (source == null) {
				super.onDraw(canvas);
			} else {
				paint.setAlpha(255);
				canvas.drawBitmap(source, null, bounds, paint);
			}
			return;
		}
		float alpha = openAnim ? progress : 1f - progress;
		float scale = 1f;
		if (currentAnimType == -1) {
			scale = openAnim ? 0.9f + 0.1f * progress : 1f + 0.1f * progress;
		}
		int count = canvas.save();
		canvas.scale(scale, scale, getWidth() / 2f, getHeight() / 2f);
		if (source == null) {
			int layer = canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), (int) (alpha * 255));
			super.onDraw(canvas);
			canvas.restoreToCount(layer);
		} else {
			paint.setAlpha((int) (alpha * 255));
			canvas.drawBitmap(source, null, bounds, paint);
		}
		canvas.restoreToCount(count);
	}
}
