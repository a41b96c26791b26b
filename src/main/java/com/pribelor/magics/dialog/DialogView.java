/*
 * Shows a caller-built view as a dialog with no title bar, on a transparent window background.
 */
package com.pribelor.magics.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

/**
 * A dialog without title or frame around the given view.
 */
public class DialogView extends Dialog {

	public DialogView(Context context, View view) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
		// The transparent background removes the default dialog frame, so only the view's own
		// drawing shows.
		if (getWindow() != null) {
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}
}
