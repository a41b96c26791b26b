package com.pribelor.magics.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emoji in texts sent to the older service are written as "[e]code point in hex[/e]", since its
 * storage keeps only the basic plane; demojizedText turns them back into emoji.
 */
public class EmojiParser {
	private static final Pattern EMOJI_CODE = Pattern.compile("\\[e\\]([0-9a-fA-F]{1,6})\\[/e\\]");

	public static String emojiText(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < text.length()) {
			int codePoint = text.codePointAt(i);
			if (Character.isSupplementaryCodePoint(codePoint)) {
				sb.append("[e]").append(Integer.toHexString(codePoint)).append("[/e]");
			} else {
				sb.appendCodePoint(codePoint);
			}
			i += Character.charCount(codePoint);
		}
		return sb.toString();
	}

	public static String demojizedText(String text) {
		if (text == null) {
			return null;
		}
		Matcher matcher = EMOJI_CODE.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			int codePoint = Integer.parseInt(matcher.group(1), 16);
			String replacement = Character.isValidCodePoint(codePoint)
					? new String(Character.toChars(codePoint)) : matcher.group();
			matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}
}
