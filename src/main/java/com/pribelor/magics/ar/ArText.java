/*
 * A sticker whose bitmap carries an editable text label. setText wraps the text into lines that
 * fit the ArFontInfo rectangle, stores it, and renders temBmp as a copy of bmp with the lines
 * drawn on top. ArCanvas draws temBmp when it exists. defaultStr is the placeholder text, and
 * isDefaultText lets exports leave it out.
 */
package com.pribelor.magics.ar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.pribelor.magics.R;
import com.dratatec.basic.util.StringUtils;

public class ArText extends ArImage implements Cloneable {

	public String defaultStr;
	private ArFontInfo arFontInfo;
	public Bitmap temBmp;


	ArText(Context context, Bitmap bitmap, ArBean arBean) {
		super(bitmap, arBean);
		defaultStr = context.getString(R.string.click_add_font);
		this.bmp = bitmap;
		arFontInfo = new ArFontInfo();
		arFontInfo.initDefaultData();
		String[] edit_s = null;
		arFontInfo.setTextColor(Color.parseColor("#" + edit_s[0]));
		arFontInfo.setMaxLines(StringUtils.parseInt(edit_s[1], 1));
		arFontInfo.setLeft(StringUtils.parseInt(edit_s[2], 0));
		arFontInfo.setTop(StringUtils.parseInt(edit_s[3], 0));
		arFontInfo.setWidth(StringUtils.parseInt(edit_s[4], 0));
		arFontInfo.setHeight(StringUtils.parseInt(edit_s[5], 0));
		arFontInfo.setTextGravity(1);
	}

	private void drawTemBitmap() {
		if (bmp != null && !bmp.isRecycled()) {
			temBmp = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(temBmp);
			canvas.drawBitmap(bmp, 0, 0, null);
			drawTextToHorizontal(canvas, arFontInfo);
		}
	}


	/**
	 * With several lines, the baseline of line i is top + textSize + i * (textSize + lineSpace),
	 * so top 200, size 30 and space 7 give 230, 267 and 304. A single line with gravity 1 is
	 * centred horizontally and clamped at the left edge, so a 300-wide rect and 120-wide text give
	 * dx 90. That line is also moved down by getOnlyLineTop.
	 */
	private void drawTextToHorizontal(Canvas canvas, ArFontInfo arFontInfo) {
		if (arFontInfo.texts.size() > 0) {
			if (arFontInfo.getMaxLines() > 1 && arFontInfo.texts.size() > 1) {
				int lineHeight = arFontInfo.getLineSpace();
				float sh = 0;
				float totalHeight = arFontInfo.getTextSize();
				for (String textString : arFontInfo.texts) {
					sh = totalHeight;
					canvas.drawText(textString, arFontInfo.getFontRect().left, arFontInfo.getFontRect().top + sh, arFontInfo.getTextPaint());
					totalHeight = sh + arFontInfo.getTextSize() + lineHeight;
				}

			} else {
				String text = arFontInfo.texts.get(0);
				int dy = (arFontInfo.getTextGravity() == 1 ? arFontInfo.getOnlyLineTop() : 0);
				Paint textPaint = arFontInfo.getTextPaint();
				int dx = 0;
				if (arFontInfo.getTextGravity() == 1) {
					int x = (int) ((arFontInfo.getFontRect().width() - textPaint.measureText(text)) / 2);
					dx = Math.max(x, dx);
				}
				canvas.drawText(text, dx + arFontInfo.getFontRect().left, dy + arFontInfo.getFontRect().top, arFontInfo.getTextPaint());
			}
		}
	}

	/**
	 * Object.clone copies fields shallowly, so a clone shares bmp, temBmp, matrix and arFontInfo
	 * with the original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}


	@Override
	public float getHeight() {
		return bmp.getHeight();
	}

	public String getText() {
		return arFontInfo == null ? defaultStr : arFontInfo.text;
	}

	@Override
	public float getWidth() {
		return bmp.getWidth();
	}

	public boolean isDefaultText() {
		return arFontInfo == null || defaultStr.equals(arFontInfo.text);
	}

	public boolean isDefaultText(String text) {
		return defaultStr.equals(text);
	}

	/**
	 * Scales the text size by maxSel with truncation, so 30 times about 2.13 gives about 64. The
	 * placeholder is then rendered. The size must change before setText first builds the cached
	 * paint.
	 */
	public void reTextSize() {
		if (arFontInfo != null) {
			arFontInfo.setTextSize((int) (arFontInfo.getTextSize() * maxSel));
		}
		setText(defaultStr);
	}

	public void setText(String text) {
		// Skips the work when the text is unchanged and temBmp is still usable. The first call
		// always runs, because arFontInfo.text starts as null.
		if (!text.equals(arFontInfo.text) || (temBmp == null || temBmp.isRecycled())) {
			ArFontInfo currentArFontInfo = arFontInfo;
			if (currentArFontInfo.getOrientation() == 0) {
				// wrap the text into lines that fit the font rect, up to maxLines
				char[] textArray = text.toCharArray();
				currentArFontInfo.texts.clear();
				StringBuilder sb = new StringBuilder();
				Paint textPain = currentArFontInfo.getTextPaint();
				int len = textArray.length;
				// Greedy wrap: characters are added while the line stays narrower than the rect,
				// and the first character that does not fit starts a new line. Once maxLines lines
				// exist, the rest of the text is dropped, so text needing 4 lines keeps the first
				// 3 when maxLines is 3. Empty text yields no lines.
				for (int i = 0; i < len; i++) {
					char c = textArray[i];
					float aFloat = textPain.measureText(sb.toString() + String.valueOf(c));
					if (aFloat < currentArFontInfo.getFontRect().width()) {
						sb.append(c);
					} else {
						if (currentArFontInfo.texts.size() >= currentArFontInfo.getMaxLines()) {
							break;
						} else {
							currentArFontInfo.texts.add(sb.toString());
							sb = new StringBuilder();
							sb.append(c);
						}
					}
					if (i == len - 1 && sb.length() > 0) {
						if (currentArFontInfo.texts.size() < currentArFontInfo.getMaxLines()) {
							currentArFontInfo.texts.add(sb.toString());
						}
					}
				}
			}
			// Other orientations keep the previous line list. In every case the text is stored and
			// temBmp is redrawn.
			currentArFontInfo.text = text;

			drawTemBitmap();
		}
	}
}
