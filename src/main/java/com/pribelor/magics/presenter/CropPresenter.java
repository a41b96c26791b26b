/*
 * Cuts out the area shared by all the given paths. Each path becomes a canvas clip, so the clips
 * intersect, and the bitmap is drawn once through them onto a transparent copy of the same size.
 * The paths' bounds are intersected with the picture's rectangle, and the copy is trimmed to that
 * result.
 */
package com.pribelor.magics.presenter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import com.pribelor.magics.callback.BitmapCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Cuts the part of a picture inside one or more paths (the part inside all of them), trimmed to
 * the paths' bounds; the cut goes to the callback, or null when nothing is left.
 */
public class CropPresenter {
	private final Activity activity;
	private BitmapCallback callback;
	private Bitmap bitmap;
	private final List<Path> paths = new ArrayList<Path>();

	public CropPresenter(Activity activity) {
		this.activity = activity;
	}

	public void setCallback(BitmapCallback callback) {
		this.callback = callback;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setPath(Path path) {
		paths.clear();
		paths.add(path);
	}

	public void setPaths(List<? extends Path> paths) {
		this.paths.clear();
		this.paths.addAll(paths);
	}

	public void crop() {
		Bitmap result = null;
		if (bitmap != null && !bitmap.isRecycled()) {
			RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
			Bitmap cut = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(cut);
			for (Path path : paths) {
				canvas.clipPath(path);
				RectF pathBounds = new RectF();
				path.computeBounds(pathBounds, true);
				// RectF.intersect leaves the rectangle unchanged when nothing overlaps, so it is
				// emptied here; an empty rectangle then never intersects again.
				if (!bounds.intersect(pathBounds)) {
					bounds.setEmpty();
				}
			}
			canvas.drawBitmap(bitmap, 0, 0, null);
			// Rounds outwards to whole pixels. Example: bounds 10.5 to 50.2 give left 10 and width
			// 51 - 10 = 41.
			int left = (int) Math.floor(bounds.left);
			int top = (int) Math.floor(bounds.top);
			int width = (int) Math.ceil(bounds.right) - left;
			int height = (int) Math.ceil(bounds.bottom) - top;
			if (width > 0 && height > 0) {
				result = Bitmap.createBitmap(cut, left, top, width, height);
			}
		}
		if (callback != null) {
			callback.onBitmapLoaded(result);
		}
	}
}
