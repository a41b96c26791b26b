package com.pribelor.magics.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pribelor.magics.activity.HomeActivity;
import com.pribelor.magics.activity.HomeCircleFragment;

/**
 * HomeActivity's discover page (page 2): the friends' circle, folding with HomeActivity's fold
 * group. Event 1 refreshes it.
 */
public class DiscoverFragment extends HomeCircleFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setFoldView(((HomeActivity) getActivity()).foldView);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
