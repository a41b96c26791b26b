/*
 * Builds the camera's sticker panel in code: a close button above a four-column grid of magic
 * items, with the items of every group passed to setData flattened into one list. The adapter is
 * given this same list, so setData may run before or after the view exists. If it runs before,
 * onCreateView hands the filled list over; if after, the adapter is told again. Taps go to the
 * listener as event code 1 for close, or 2 plus the tapped item.
 */
package com.evvarex.facemagices.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.evvarex.facemagices.adapter.MagicItemAdapter;
import com.evvarex.facemagices.base.BaseFragment;
import com.evvarex.facemagices.listener.OnFragmentEventListener;
import com.evvarex.facemagices.model.MagicGroup;
import com.evvarex.facemagices.model.MagicItem;
import com.evvarex.facemagices.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera's sticker panel: the items of all groups in a grid. Its listener hears event 1 when
 * the panel's close button is tapped and event 2 with the item when an item is tapped.
 */
public class MagicsFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	private final List<MagicItem> items = new ArrayList<MagicItem>();
	private OnFragmentEventListener listener;
	private MagicItemAdapter adapter;

	public void setListener(OnFragmentEventListener listener) {
		this.listener = listener;
	}

	/**
	 * The order is group by group, then item by item; for example, groups of 3 and 2 items give 5
	 * cells, with the second group's first item at position 3.
	 */
	public void setData(List<MagicGroup> groups) {
		items.clear();
		for (MagicGroup group : groups) {
			items.addAll(group.items);
		}
		if (adapter != null) {
			adapter.setData(items);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout panel = new LinearLayout(getActivity());
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(Color.parseColor("#CCF9F9F9"));
		Button close = new Button(getActivity());
		close.setText("关闭");
		close.setOnClickListener(this);
		panel.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		GridView grid = new GridView(getActivity());
		grid.setNumColumns(4);
		// The 5 dp spacing is converted to pixels for the screen's density.
		grid.setVerticalSpacing(DensityUtils.dp2px(getActivity(), 5));
		grid.setHorizontalSpacing(DensityUtils.dp2px(getActivity(), 5));
		adapter = new MagicItemAdapter(getActivity());
		adapter.setData(items);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		panel.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return panel;
	}

	@Override
	public void onClick(View v) {
		// When no listener is set, taps do nothing.
		if (listener != null) {
			listener.onFragmentEvent(this, 1);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (listener != null) {
			listener.onFragmentEvent(this, 2, items.get(position));
		}
	}
}
