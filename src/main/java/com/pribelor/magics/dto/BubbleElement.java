/*
 * Bubble style filled by Gson from bubble.json: minimum size, text color, font and size, thumbnail
 * name, and four margin sets, one of which default_bubble selects for the text.
 */
package com.pribelor.magics.dto;

import java.io.File;

public class BubbleElement {
	public float min_width;
	public String default_bubble;
	public float min_height;
	public TextColor text_color;
	public String text_font;
	public String thumb_name;
	public BubbleMargin left;
	public BubbleMargin right;
	public BubbleMargin top;
	public BubbleMargin bottom;
	public String id;
	public float text_font_size;

	/**
	 * Returns the margins named by default_bubble, so "right" gives right. Any other value, or
	 * null, gives null.
	 */
	public BubbleMargin getTextMargin() {
		if ("left".equals(default_bubble)) {
			return left;
		} else if ("right".equals(default_bubble)) {
			return right;
		} else if ("top".equals(default_bubble)) {
			return top;
		} else if ("bottom".equals(default_bubble)) {
			return bottom;
		}
		return null;
	}

	public String getThembPath() {
		return "assets://" + BubbleContext.FOLDER_NAME + File.separator
				+ thumb_name;
	}
}
