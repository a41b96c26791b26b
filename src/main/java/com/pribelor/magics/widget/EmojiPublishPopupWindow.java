package com.pribelor.magics.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * The hint bubble of the emoji publish screen: wraps its content and closes on a touch outside.
 */
public class EmojiPublishPopupWindow extends PopupWindow {

	public EmojiPublishPopupWindow(Context context, View contentView) {
		super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
	}
}
