package com.pribelor.magics.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that carries one object (a position, an id, a bean) for its click handler.
 */
public class ImageViewTag extends ImageView {

	private Object obj;

	public ImageViewTag(Context context) {
		super(context);
	}

	public ImageViewTag(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageViewTag(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}
}
