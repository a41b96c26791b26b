/*
 * Builds grid cells in code: a white FrameLayout 100 dp tall holding an ImageView for the render
 * picture and a bottom-right TextView for the state. setData swaps in the list, takes a fresh
 * downloaded-items map from MagicManager, and asks the grid to redraw.
 */
package com.evvarex.facemagices.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvarex.facemagices.manager.MagicManager;
import com.evvarex.facemagices.model.MagicItem;
import com.evvarex.facemagices.utils.DensityUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The magic items of a grid: each shows its render picture and its download state (downloaded,
 * or the share received while downloading).
 */
public class MagicItemAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Starts empty so getCount is 0 before setData. setData keeps the caller's list itself rather
	 * than a copy.
	 */
	private List<MagicItem> data = new ArrayList<MagicItem>();
	/**
	 * Null until setData; until then no cell shows as downloaded.
	 */
	private Map<String, MagicItem> downloaded;

	public MagicItemAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<MagicItem> data) {
		this.data = data;
		downloaded = MagicManager.getInstance().getDownloadedItems();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public MagicItem getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells are reused, and their children are found by index (image 0, text 1), so
		// the order of the addView calls below must stay.
		FrameLayout cell = (FrameLayout) convertView;
		if (cell == null) {
			cell = new FrameLayout(context);
			cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 100)));
			cell.setBackgroundColor(Color.WHITE);
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			TextView state = new TextView(context);
			state.setTextColor(Color.parseColor("#FF323232"));
			cell.addView(state, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.BOTTOM | Gravity.RIGHT));
		}
		MagicItem item = getItem(position);
		ImageView image = (ImageView) cell.getChildAt(0);
		TextView state = (TextView) cell.getChildAt(1);
		// Passes null as the name when the item has no render picture.
		ImageLoader.getInstance().displayImage(item.renderImage == null ? null : item.renderImage.name, image);
		// Downloaded items are keyed by the string of the id's hashCode, the same key
		// SelectMagicTask uses. This check wins over any ratio.
		if (item.id != null && downloaded != null && downloaded.containsKey(String.valueOf(item.id.hashCode()))) {
			state.setText("已下载");
		} else if (item.ratio > 0) {
			// ratio runs from 0 to 1, and the cast truncates: 0.256 shows as 25%.
			state.setText((int) (item.ratio * 100) + "%");
		} else {
			// The text is cleared so a recycled cell does not keep another item's text.
			state.setText("");
		}
		return cell;
	}
}
