package com.pribelor.magics.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An edit text for texts with emoji; EmojiParser.emojiText makes them fit for the service.
 */
public class EmojiEditText extends EditText {

	public EmojiEditText(Context context) {
		super(context);
	}

	public EmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmojiEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
