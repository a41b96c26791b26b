/*
 * Text inset values for one bubble variant, filled by Gson from bubble.json.
 */
package com.pribelor.magics.dto;

public class BubbleMargin {
	public String name;
	public float top_text_margin;
	public float right_text_margin;
	public float bottom_text_margin;
	public float left_text_margin;
}
