/*
 * Parses placement values from a string array and rescales them from the source width and height
 * to any target size.
 */
package com.pribelor.magics.entity;

import com.dratatec.basic.util.StringUtils;

public class ArInfo {

	public int width;
	public int height;
	public int x;
	public int y;
	public int w;
	public float rotation;
	public String colorHex;

	// argarr: x, y, 眼距, 旋转, 颜色, 宽, 高；宽高缺省为720
	public ArInfo(String[] argarr) {
		// width and height are parsed first because x and y fall back to their halves, the centre.
		// The array needs at least seven entries and a non-null argarr[4].
		width = StringUtils.parseInt(argarr[5], 720);
		height = StringUtils.parseInt(argarr[6], 720);
		x = StringUtils.parseInt(argarr[0], width / 2);
		y = StringUtils.parseInt(argarr[1], height / 2);
		w = StringUtils.parseInt(argarr[2], 0);
		rotation = StringUtils.parseFloat(argarr[3], 0.0f);
		// A colour string shorter than six characters becomes #0.
		colorHex = "#" + ((argarr[4].length() < 6) ? "0" : argarr[4]);
	}

	public float getEyeDistance(float measure) {
		// Multiplying by 1.0f forces float division: w 180, width 720 and measure 1080 give 270.
		return w * 1.0f / width * measure;
	}

	public float getLeftDistance(float measure) {
		return  x * 1.0f / width * measure;
	}

	public float getMidPointX(float measure) {
		float f = x * 1.0f / width * measure;
		return f;
	}

	public float getMidPointY(float measure) {
		float f = y * 1.0f / height * measure;
		return f;
	}

	public float getTopDistance(float measure) {
		return y * 1.0f / height * measure;
	}

}
