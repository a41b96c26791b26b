package com.cynoza.view.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Animation that applies alpha, rotation, scale, pivot and translation
 * values to a {@link View} through its transformation.
 */
public final class ViewAnimationProxy extends Animation {
	
	/**
	 * True when running below API level 11.
	 */
	public static final boolean legacySdk = Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB; //11		

	private final Camera camera = new Camera();
	private final WeakReference<View> viewRef;
	private float alpha = 1f;
	private float rotationX, rotationY, rotationZ;
	private boolean hasPivot;
	private float pivotX, pivotY;
	private float scaleX = 1, scaleY = 1;
	private float translationX, translationY;
	private final RectF bounds = new RectF();
	private final RectF tempBounds = new RectF();
	private final Matrix matrix = new Matrix();

	/**
	 * Creates a new animation proxy for the view
	 */
	private ViewAnimationProxy(View view) {
		setDuration(0);
		setFillAfter(true);
		view.setAnimation(this);
		viewRef = new WeakReference<View>(view);
	}
	
	
	/** Caches animations for views */
	private final static WeakHashMap<View, ViewAnimationProxy> proxies = 
			new WeakHashMap<View, ViewAnimationProxy>();
	
	/**
	 * Creates a new or reuses an existing proxy of a view object
	 * @param view The view to be proxied
	 * @return a newly create or reused proxy to the view object
	 */
	public static ViewAnimationProxy of(View view) {
		ViewAnimationProxy proxy = proxies.get(view);
		if (proxy == null || proxy != view.getAnimation()) {
			proxy = new ViewAnimationProxy(view);
			proxies.put(view, proxy);
		}
		return proxy;
	}
	
	/**
	 * Returns the current alpha value
	 */
	public float getAlpha() {
		return alpha;
	}

	/**
	 * Sets the alpha value
	 */
	public void setAlpha(final float alpha) {
		if (this.alpha != alpha) {
			this.alpha = alpha;
			View view = viewRef.get();
			if (view != null) {
				view.invalidate();
			}
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		View view = viewRef.get();
		if (view != null) {
			t.setAlpha(alpha);
			applyMatrix(t.getMatrix(), view);
		}
	}

	/**
	 * Generates the new transformation matrix for this animation
	 * @param m the matrix
	 * @param v the view
	 */
	private void applyMatrix(Matrix m, View v) {
		final float width = v.getWidth();
		final float height = v.getHeight();
		final float pivotX = hasPivot ? this.pivotX : width / 2f;
		final float pivotY = hasPivot ? this.pivotY : height / 2f;
		final float rotationX = this.rotationX;
		final float rotationY = this.rotationY;
		final float rotationZ = this.rotationZ;
		if (rotationX != 0f || rotationY != 0f || rotationZ != 0f) {
			Camera camera = this.camera;
			camera.save();
			camera.rotateX(rotationX);
			camera.rotateY(rotationY);
			camera.rotateZ(-rotationZ);
			camera.getMatrix(m);
			camera.restore();
			m.preTranslate(-pivotX, -pivotY);
			m.postTranslate(pivotX, pivotY);
		}
		final float scaleX = this.scaleX;
		final float scaleY = this.scaleY;
		if (scaleX != 1f || scaleY != 1f) {
			m.postScale(scaleX, scaleY);
			final float offsetX = -(pivotX / width) * ((width * scaleX) - width);
			final float offsetY = -(pivotY / height) * ((height * scaleY) - height);
			m.postTranslate(offsetX, offsetY);
		}
		m.postTranslate(translationX, translationY);
	}

	private void computeBounds(RectF r, View v) {
		r.set(0f, 0f, v.getWidth(), v.getHeight());
		final Matrix m = this.matrix;
		m.reset();
		applyMatrix(m, v);
		m.mapRect(r);
		r.offset(v.getLeft(), v.getTop());
		if (r.right < r.left) {
			final float f = r.right;
			r.right = r.left;
			r.left = f;
		}
		if (r.bottom < r.top) {
			final float f = r.top;
			r.top = r.bottom;
			r.bottom = f;
		}
	}

	private void captureBounds() {
		View v = viewRef.get();
		if (v != null) {
			computeBounds(bounds, v);
		}
	}

	private void invalidateBounds() {
		View v = viewRef.get();
		if (v == null || v.getParent() == null) {
			return;
		}
		final RectF r = this.tempBounds;
		computeBounds(r, v);
		r.union(bounds);
		((View) v.getParent()).invalidate(
				(int) Math.floor(r.left), (int) Math.floor(r.top),
				(int) Math.ceil(r.right), (int) Math.ceil(r.bottom));
	}

	/**
	 * Returns the translation on the x axis
	 */
	public float getTranslationX() {
		return translationX;
	}

	/**
	 * Sets the translation on the x axis
	 */
	public void setTranslationX(float translationX) {
		if (this.translationX != translationX) {
			captureBounds();
			this.translationX = translationX;
			invalidateBounds();
		}
	}

	/**
	 * Returns the translation on the y axis
	 */
	public float getTranslationY() {
		return translationY;
	}

	/**
	 * Sets the translation on the y axis
	 */
	public void setTranslationY(float translationY) {
		if (this.translationY != translationY) {
			captureBounds();
			this.translationY = translationY;
			invalidateBounds();
		}
	}

	/**
	 * Returns the rotation over the x axis
	 */
	public float getRotationX() {
		return rotationX;
	}

	/**
	 * Sets the rotation over the x axis
	 */
	public void setRotationX(float rotationX) {
		if (this.rotationX != rotationX) {
			captureBounds();
			this.rotationX = rotationX;
			invalidateBounds();
		}
	}

	/**
	 * Returns the rotation over the y axis
	 */
	public float getRotationY() {
		return rotationY;
	}

	/**
	 * Sets the rotation over the y axis
	 */
	public void setRotationY(float rotationY) {
		if (this.rotationY != rotationY) {
			captureBounds();
			this.rotationY = rotationY;
			invalidateBounds();
		}
	}

	/**
	 * Returns the rotation over the z axis
	 */
	public float getRotationZ() {
		return rotationZ;
	}

	/**
	 * Sets the rotation over the z axis
	 */
	public void setRotationZ(float rotationZ) {
		if (this.rotationZ != rotationZ) {
			captureBounds();
			this.rotationZ = rotationZ;
			invalidateBounds();
		}
	}

	/**
	 * Returns the scale factor of the x axis
	 */
	public float getScaleX() {
		return scaleX;
	}

	/**
	 * Sets the scale factor of the x axis
	 */
	public void setScaleX(float scaleX) {
		if (this.scaleX != scaleX) {
			captureBounds();
			this.scaleX = scaleX;
			invalidateBounds();
		}
	}

	/**
	 * Returns the scale factor of the y axis
	 */
	public float getScaleY() {
		return scaleY;
	}

	/**
	 * Sets the scale factor of the y axis
	 */
	public void setScaleY(float scaleY) {
		if (this.scaleY != scaleY) {
			captureBounds();
			this.scaleY = scaleY;
			invalidateBounds();
		}
	}

	/**
	 * Sets the pivot of the x axis
	 */
	public void setPivotX(float pivotX) {
		if (!hasPivot || this.pivotX != pivotX) {
			captureBounds();
			hasPivot = true;
			this.pivotX = pivotX;
			invalidateBounds();
		}
	}

	/**
	 * Sets the pivot of the y axis
	 */
	public void setPivotY(float pivotY) {
		if (!hasPivot || this.pivotY != pivotY) {
			captureBounds();
			hasPivot = true;
			this.pivotY = pivotY;
			invalidateBounds();
		}
	}

}
