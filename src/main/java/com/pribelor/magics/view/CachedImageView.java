package com.pribelor.magics.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pribelor.magics.utils.CachedBitmapLoader;

/**
 * ImageView that shows the image of a url through a CachedBitmapLoader (memory, disk, then
 * network). Only the result for the url set last is shown.
 */
public class CachedImageView extends ImageView implements CachedBitmapLoader.Callback {

	/**
	 * Told of every finished load of this view's current url, with the loader's result code.
	 */
	public interface Callback {
		void onLoaded(int resultCode, Bitmap bitmap, String url);
	}

	private static CachedBitmapLoader defaultLoader;

	private CachedBitmapLoader loader;

	private Callback callback;

	private String imageUrl;

	public CachedImageView(Context context) {
		super(context);
	}

	public CachedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CachedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setLoader(CachedBitmapLoader loader) {
		this.loader = loader;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	private CachedBitmapLoader loader() {
		if (loader == null) {
			if (defaultLoader == null) {
				defaultLoader = new CachedBitmapLoader();
			}
			loader = defaultLoader;
		}
		return loader;
	}

	/**
	 * Clears the view and queues the url; a pending load of a previous url is cancelled.
	 */
	public void setImageUrl(String url) {
		if (imageUrl != null) {
			loader().cancel(imageUrl, this);
		}
		imageUrl = url;
		setImageBitmap(null);
		if (url != null) {
			loader().load(url, this, this);
		}
	}

	@Override
	public void onLoaded(int resultCode, Bitmap bitmap, String url, Object object) {
		if (url == null || !url.equals(imageUrl)) {
			return;
		}
		if (resultCode == CachedBitmapLoader.OK && bitmap != null && !bitmap.isRecycled()) {
			setImageBitmap(bitmap);
		}
		if (callback != null) {
			callback.onLoaded(resultCode, bitmap, url);
		}
	}

	/**
	 * Cancels the pending load and drops the shown image; the bitmap stays owned by the loader's
	 * cache.
	 */
	public void recycle() {
		if (imageUrl != null && loader != null) {
			loader.cancel(imageUrl, this);
		}
		imageUrl = null;
		setImageDrawable(null);
	}
}
