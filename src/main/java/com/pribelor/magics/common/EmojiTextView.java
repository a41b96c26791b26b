package com.pribelor.magics.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pribelor.magics.utils.EmojiParser;

/**
 * A text view that shows the emoji codes of the service's texts as emoji.
 */
public class EmojiTextView extends TextView {

	public EmojiTextView(Context context) {
		super(context);
	}

	public EmojiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmojiTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text instanceof String ? EmojiParser.demojizedText((String) text) : text, type);
	}
}
