/*
 * Builds the panel's controls when the view is created: one 40 dp thumbnail per bubble style from
 * BubbleContext, one button per name in FONTS, a size bar, and the name, up and down buttons. Each
 * control turns a tap into a callback event. The size bar maps its progress onto the label size
 * range and is kept in step with the label given to setSticker. setSticker may come before or
 * after the view exists, because showSize waits until both are present.
 */
package com.pribelor.magics.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pribelor.magics.R;
import com.pribelor.magics.dto.BubbleContext;
import com.pribelor.magics.dto.BubbleElement;
import com.pribelor.magics.dto.LabelElement;
import com.pribelor.magics.view.sticker.StickerItem;

import java.util.List;

/**
 * The emoji editor's font panel for the selected label. Events to the callback: (6, BubbleElement)
 * a text style of the bubble list (assets bubble/bubble.json), (1, font name) a font of the font
 * panel, (4, size in dp) the size bar, (2) one layer up, (3) one layer down.
 */
public class FontFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Android's generic font family names, shown as button text and sent unchanged.
	 */
	private static final String[] FONTS = { "sans-serif", "serif", "monospace" };

	private StickerItem sticker;
	private View fontPanel;
	private SeekBar sizeBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_font, container, false);
		LinearLayout bubbles = (LinearLayout) root.findViewById(R.id.font_bubble_ll);
		List<BubbleElement> list = new BubbleContext(getActivity()).getBubbleList();
		for (final BubbleElement element : list) {
			ImageView thumb = new ImageView(getActivity());
			ImageLoader.getInstance().displayImage(element.getThembPath(), thumb, (DisplayImageOptions) null);
			thumb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendEvent(6, element);
				}
			});
			// 40 dp converted to pixels for this screen, e.g. 80 px at a density of 2.
			int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
			bubbles.addView(thumb, new LinearLayout.LayoutParams(size, size));
		}
		fontPanel = root.findViewById(R.id.font_panel_ll);
		for (final String font : FONTS) {
			Button button = new Button(getActivity());
			button.setText(font);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendEvent(1, font);
				}
			});
			((LinearLayout) fontPanel).addView(button);
		}
		sizeBar = (SeekBar) root.findViewById(R.id.font_size_sb);
		// Progress runs from 0 to MAX_TEXT_SIZE - MIN_TEXT_SIZE and stands for MIN_TEXT_SIZE plus
		// the progress, in dp.
		sizeBar.setMax(LabelElement.MAX_TEXT_SIZE - LabelElement.MIN_TEXT_SIZE);
		sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only moves made by the user send a size, so the setProgress call in showSize
				// does not echo an event back.
				if (fromUser) {
					sendEvent(4, LabelElement.MIN_TEXT_SIZE + progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		root.findViewById(R.id.font_name_btn).setOnClickListener(this);
		root.findViewById(R.id.font_up_btn).setOnClickListener(this);
		root.findViewById(R.id.font_down_btn).setOnClickListener(this);
		showSize();
		return root;
	}

	/** The label the panel works on; the size bar shows its text size. */
	public void setSticker(StickerItem sticker) {
		this.sticker = sticker;
		showSize();
	}

	/** Closes the font list. */
	public void closePanel() {
		// Does nothing before the view is created.
		if (fontPanel != null) {
			fontPanel.setVisibility(View.GONE);
		}
	}

	private void showSize() {
		// Runs only once both the view and a sticker exist; the sticker's element must be a
		// LabelElement, or the cast below fails.
		if (sizeBar != null && sticker != null) {
			sticker.syncElement();
			LabelElement label = (LabelElement) sticker.getElement();
			// The label keeps its size in pixels, and dividing by density gives dp; e.g. 48 px at
			// density 2 is 24 dp, set as progress 24 - MIN_TEXT_SIZE.
			float dp = label.mTextSize / getResources().getDisplayMetrics().density;
			sizeBar.setProgress(Math.round(dp) - LabelElement.MIN_TEXT_SIZE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.font_name_btn:
				fontPanel.setVisibility(fontPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				break;
			case R.id.font_up_btn:
				sendEvent(2);
				break;
			case R.id.font_down_btn:
				sendEvent(3);
				break;
			default:
				break;
		}
	}
}
