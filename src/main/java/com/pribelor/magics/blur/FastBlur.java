/*
 * Blurs a rectangular area of a mutable bitmap in place with an edge-preserving recursive filter.
 * getBlurRect builds the area around a point, clamped to the bitmap. blur splits the pixels into
 * per-channel short arrays and runs a forward pass, a backward pass and a scaled copy over each
 * row. It combines them as backward plus forward minus scaled, transposes, repeats over each
 * column, then transposes back and repacks. Immutable bitmaps are left unchanged.
 */
package com.pribelor.magics.blur;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class FastBlur {

	/**
	 * Multiplies each sample in the segment by a fixed gain and truncates, so 200 becomes 48. blur
	 * subtracts this term when it combines the passes.
	 */
	private void scaleChannels(short[] r, short[] g, short[] b, int start, int len) {
		final double gain = 0.24223601380724924;

		final int end = start + len;
		for (int i = start; i < end; i++) {
			r[i] = (short) (r[i] * gain);
			g[i] = (short) (g[i] * gain);
			b[i] = (short) (b[i] * gain);
		}
	}

	// Edge-preserving recursive smoothing: the weight of the neighbouring
	// sample falls off with the local difference.
	private void filterForward(short[] r, short[] g, short[] b, int start, int len) {
		final double f = 1.6100000143051147;
		final double feedback = 0.6100000143051147;

		double crit = 0.0;
		// The switch always takes case 0, so crit is always -0.00125.
		switch (0) {
		case 0:
			crit = -0.00125;
			break;
		default:
			break;
		}

		// The first sample has no predecessor and is only divided by f, so 161 becomes 100.
		r[start] = (short) (r[start] / f);
		g[start] = (short) (g[start] / f);
		b[start] = (short) (b[start] / f);

		switch (0) {
		case 0:
			for (int i = start + 1, end = start + len; i < end; i++) {
				// R is feedback times exp(crit * d * d). For d = 0 it is 0.61 and for d = 20 it is
				// about 0.37, so large local differences cut the carry-over from the previous
				// sample.
				double d = r[i] - f * r[i - 1];
				double R = Math.exp(d * (crit * d)) * feedback;
				double a = r[i - 1] * R;
				r[i] = (short) ((1.0 - R) * r[i] / f + a);

				d = g[i] - f * g[i - 1];
				R = Math.exp(d * (crit * d)) * feedback;
				a = g[i - 1] * R;
				g[i] = (short) ((1.0 - R) * g[i] / f + a);

				d = b[i] - f * b[i - 1];
				R = Math.exp(d * (crit * d)) * feedback;
				a = b[i - 1] * R;
				b[i] = (short) ((1.0 - R) * b[i] / f + a);
			}
			break;
		default:
			break;
		}
	}

	private void filterBackward(short[] r, short[] g, short[] b, int start, int len) {
		final double f = 1.6100000143051147;
		final double feedback = 0.6100000143051147;

		double crit = 0.0;
		switch (0) {
		case 0:
			crit = -0.00125;
			break;
		default:
			break;
		}

		// Mirrors filterForward: the last sample is seeded, and the loop runs back toward start,
		// weighing each sample against the one after it. For len 1 only the seed step runs.
		r[start + len - 1] = (short) (r[start + len - 1] / f);
		g[start + len - 1] = (short) (g[start + len - 1] / f);
		b[start + len - 1] = (short) (b[start + len - 1] / f);

		switch (0) {
		case 0:
			for (int i = start + len - 2; start <= i; i--) {
				double d = r[i] - r[i + 1] * f;
				double R = Math.exp(d * (crit * d)) * feedback;
				double a = r[i + 1] * R;
				r[i] = (short) ((1.0 - R) * r[i] / f + a);

				d = g[i] - g[i + 1] * f;
				R = Math.exp(d * (crit * d)) * feedback;
				a = g[i + 1] * R;
				g[i] = (short) ((1.0 - R) * g[i] / f + a);

				d = b[i] - b[i + 1] * f;
				R = Math.exp(d * (crit * d)) * feedback;
				a = b[i + 1] * R;
				b[i] = (short) ((1.0 - R) * b[i] / f + a);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The half-width is 1.2 rx and the half-height is 1.6 rx, clamped to the bitmap and truncated.
	 * For example, rx 10 at (5, 50) in a 100 by 100 bitmap gives Rect(0, 34, 17, 66); a null
	 * bitmap gives null.
	 */
	public Rect getBlurRect(Bitmap sentBitmap, float posX, float posY, float rx) {
		final float radius = rx * 1.2f;
		final float elipseRadius = 1.6f * rx;

		if (sentBitmap == null)
			return null;

		float xleft = posX - radius;
		float ytop = posY - elipseRadius;

		xleft = xleft < 0 ? 0 : xleft;
		ytop = ytop < 0 ? 0 : ytop;

		float xright = posX + radius;
		float ybottom = posY + elipseRadius;

		xright = xright > sentBitmap.getWidth() ? sentBitmap.getWidth() : xright;
		ybottom = ybottom > sentBitmap.getHeight() ? sentBitmap.getHeight() : ybottom;

		Rect rect = new Rect((int) xleft, (int) ytop, (int) xright, (int) ybottom);

		return rect;
	}

	/**
	 * Filters the rows of the area, then the columns of its transposed copy,
	 * and writes the result back into the bitmap.
	 */
	public void blur(Bitmap bitmap, Rect rect) {

		if (!bitmap.isMutable())
			return;

		final int w = rect.width();
		final int h = rect.height();
		final int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, rect.left, rect.top, w, h);

		final int N = pix.length;
		short[] r = new short[w * h];
		short[] g = new short[w * h];
		short[] b = new short[w * h];

		// Alpha is dropped here, and each channel becomes a value from 0 to 255.
		for (int idx = 0; idx < N; idx++) {
			r[idx] = (short) ((pix[idx] & 0x00ff0000) >> 0x10);
			g[idx] = (short) ((pix[idx] & 0x0000ff00) >> 0x8);
			b[idx] = (short) (pix[idx] & 0x000000ff);
		}

		// The g arrays take the forward pass, the y arrays the scaling and the fy arrays the
		// backward pass, each filtered in place.
		short[] yr = new short[r.length];
		short[] gr = new short[r.length];
		short[] fyr = new short[r.length];
		System.arraycopy(r, 0, yr, 0, r.length);
		System.arraycopy(r, 0, gr, 0, r.length);
		System.arraycopy(r, 0, fyr, 0, r.length);

		short[] yg = new short[g.length];
		short[] gg = new short[g.length];
		short[] fyg = new short[g.length];
		System.arraycopy(g, 0, yg, 0, g.length);
		System.arraycopy(g, 0, gg, 0, g.length);
		System.arraycopy(g, 0, fyg, 0, g.length);

		short[] yb = new short[b.length];
		short[] gb = new short[b.length];
		short[] fyb = new short[b.length];
		System.arraycopy(b, 0, yb, 0, b.length);
		System.arraycopy(b, 0, gb, 0, b.length);
		System.arraycopy(b, 0, fyb, 0, b.length);

		for (int yi = 0; yi < h; yi++) {
			filterForward(gr, gg, gb, yi * w, w);

			scaleChannels(yr, yg, yb, yi * w, w);

			filterBackward(fyr, fyg, fyb, yi * w, w);
		}

		for (int i = 0, length = r.length; i < length; i++) {
			fyr[i] += gr[i] - yr[i];
			fyg[i] += gg[i] - yg[i];
			fyb[i] += gb[i] - yb[i];
		}

		// Transposes so that each column becomes a contiguous run of h samples. With w 3 and h 2,
		// row 0 column 2 moves from index 2 to index 4.
		int yi = 0;
		for (int zoX = 0; zoX < h; zoX++) {
			for (int xi = 0, iyi = zoX; xi < w; xi++, iyi += h, yi++) {
				yr[iyi] = fyr[yi];
				yg[iyi] = fyg[yi];
				yb[iyi] = fyb[yi];
			}
		}

		// Reseeds all three working copies from the transposed data before the column passes
		// overwrite them.
		System.arraycopy(yr, 0, gr, 0, r.length);
		System.arraycopy(yr, 0, fyr, 0, r.length);

		System.arraycopy(yg, 0, gg, 0, r.length);
		System.arraycopy(yg, 0, fyg, 0, r.length);

		System.arraycopy(yb, 0, gb, 0, r.length);
		System.arraycopy(yb, 0, fyb, 0, r.length);

		for (int zi = 0; zi < w; zi++) {
			filterForward(gr, gg, gb, zi * h, h);
			scaleChannels(yr, yg, yb, zi * h, h);
			filterBackward(fyr, fyg, fyb, zi * h, h);
		}

		for (int i = 0, length = r.length; i < length; i++) {
			fyr[i] += gr[i] - yr[i];
			fyg[i] += gg[i] - yg[i];
			fyb[i] += gb[i] - yb[i];
		}

		// Transpose back into the original row order.
		int zi = 0;
		for (int xi = 0; xi < w; xi++) {
			for (int yj = 0, ixi = xi; yj < h; yj++, ixi += w, zi++) {
				r[ixi] = fyr[zi];
				g[ixi] = fyg[zi];
				b[ixi] = fyb[zi];
			}
		}

		// Pixel from planar to integer ARGB form.
		for (int i = 0; i < N; i++) {
			// Alpha is set to 0xff, so the whole area becomes opaque.
			pix[i] = ((0xff00 | r[i]) << 8 | g[i]) << 8 | b[i];
		}

		bitmap.setPixels(pix, 0, w, rect.left, rect.top, w, h);
	}
}
