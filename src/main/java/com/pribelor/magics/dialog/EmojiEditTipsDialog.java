package com.pribelor.magics.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.pribelor.magics.R;

/**
 * The tips of the emoji edit screen over the whole screen; a tap closes them.
 */
public class EmojiEditTipsDialog extends Dialog {

	public EmojiEditTipsDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		View view = View.inflate(context, R.layout.emoji_edit_tips, null);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
	}
}
