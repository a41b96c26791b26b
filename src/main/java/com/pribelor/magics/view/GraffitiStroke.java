package com.pribelor.magics.view;

import android.graphics.Bitmap;

/**
 * One particle of the GraffitiView particle brush. It flies from its origin (currentX, currentY)
 * along direction endX, endY further per tick, and lives scaleX ticks; startX/startY is where it
 * is drawn. Its colour is (color, size, alpha) as red, green and blue.
 */
class GraffitiStroke {

	final GraffitiView view;

	double currentX;

	double currentY;

	double endX;

	double endY;

	double rotation;

	double scaleX;

	double startX;

	double startY;

	int color;

	int size;

	int alpha;

	Bitmap bitmap;

	GraffitiStroke(GraffitiView view, float x, float y, int direction, int speed, int distance, int life,
			int red, int green, int blue) {
		this.view = view;
		this.currentX = x;
		this.currentY = y;
		this.endX = direction;
		this.endY = speed;
		this.rotation = distance;
		this.scaleX = life;
		this.color = red;
		this.size = green;
		this.alpha = blue;
		this.startX = rotation * Math.sin(endX) + currentX;
		this.startY = rotation * Math.cos(endX) + currentY;
	}

	void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
