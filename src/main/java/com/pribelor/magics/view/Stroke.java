package com.pribelor.magics.view;

import android.graphics.Path;

import java.util.List;

/**
 * One recorded GraffitiView stroke, kept for redraw and undo: type 0 a pen path in color and size,
 * type 1 a list of particles, type 2 an eraser path.
 */
class Stroke {

	final GraffitiView view;

	Path path;

	List<GraffitiStroke> list;

	int color;

	int size;

	int type;

	Stroke(GraffitiView view, Path path, List<GraffitiStroke> list, int color, int size, int type) {
		this.view = view;
		this.path = path;
		this.list = list;
		this.color = color;
		this.size = size;
		this.type = type;
	}
}
