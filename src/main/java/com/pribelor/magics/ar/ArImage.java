/*
 * Wraps one placed sticker: its bitmap, the ArBean it came from, and the public transform fields
 * that ArCanvas turns into matrix on each draw. The type comes from the bean's type string. Tiles
 * also get a check for whether they still sit at their fit-to-view placement.
 */
package com.pribelor.magics.ar;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.dratatec.basic.util.StringUtils;


public class ArImage {

	public static final int TYPE_NORMAL = 2;
	public static final int TYPE_TILE = 3;
	public static final int TYPE_UNKOWN = 0;

	public Bitmap bmp;
	public final ArBean arBean;
	public final Matrix matrix = new Matrix();
	public float rotX = 0;
	public float rotY = 0;
	public float rotZ = 0;
	public float mirror = 1;
	public float scaleX = 1;
	public float scaleY = 1;
	public float traX = 0;
	public float traY = 0;
	public Boolean faceStick = true;
	public float newTraX = 0;
	public float newTraY = 0;
	public float maxSel = 0;

	ArImage(Bitmap bmp, ArBean arBean) {
		this.bmp = bmp;
		this.arBean = arBean;
	}

	public float getHeight() {
		return bmp.getHeight();
	}

	public float getNowHeight() {
		return bmp.getHeight() * scaleX * scaleY;
	}

	public float getNowWidth() {
		return bmp.getWidth() * scaleX * scaleY;
	}

	public int getType() {
		return StringUtils.parseInt(arBean.getType(),0);
	}

	public float getWidth() {
		return bmp.getWidth();
	}

	/**
	 * True only for a tile centred exactly in the canvas, with equal scales that match the fit
	 * scale. For example, a 540x540 tile in a 1080x1920 canvas must be at (540, 960) with scale
	 * 2.0. Floats are compared exactly.
	 */
	public boolean needCrop(ArCanvas canvas) {
		if (getType() == ArImage.TYPE_TILE) {
			int cnw = canvas.getWidth();
			int cnh = canvas.getHeight();
			float wsale = cnw / this.getWidth();
			float hsale = cnh / this.getHeight();
			float sale = wsale < hsale ? wsale : hsale;
			if (traX == (cnw / 2.0f) && traY == (cnh / 2.0f) && this.scaleX == this.scaleY && this.scaleX == sale) {
				return true;
			}
		}
		return false;
	}
}
