package com.pribelor.magics.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pribelor.magics.R;

/**
 * The emoji editor's bubble panel: the side the speech bubble of the selected label points to.
 * A side goes to the callback as (2, side) ("left", "right", "top" or "bottom"); back sends (1).
 */
public class BubbleFragment extends BaseFragment implements View.OnClickListener {
	private static final int[] BUTTONS = { R.id.bubble_left_btn, R.id.bubble_right_btn, R.id.bubble_top_btn,
			R.id.bubble_bottom_btn };
	private static final String[] SIDES = { "left", "right", "top", "bottom" };

	private View root;
	private String selectedBubble;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_bubble, container, false);
		root.findViewById(R.id.bubble_back_btn).setOnClickListener(this);
		for (int id : BUTTONS) {
			root.findViewById(id).setOnClickListener(this);
		}
		showSelection();
		return root;
	}

	/** The side the label's bubble points to now. */
	public void setSelectedBubble(String side) {
		selectedBubble = side;
		showSelection();
	}

	private void showSelection() {
		if (root == null) {
			return;
		}
		for (int i = 0; i < BUTTONS.length; i++) {
			root.findViewById(BUTTONS[i]).setSelected(SIDES[i].equals(selectedBubble));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bubble_back_btn) {
			sendEvent(1);
			return;
		}
		for (int i = 0; i < BUTTONS.length; i++) {
			if (BUTTONS[i] == v.getId()) {
				setSelectedBubble(SIDES[i]);
				sendEvent(2, SIDES[i]);
			}
		}
	}
}
