package com.pribelor.magics.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pribelor.magics.activity.HomeActivity;
import com.pribelor.magics.activity.HomeChatFragment;

/**
 * HomeActivity's chat page (page 0): the conversation list, folding with HomeActivity's fold
 * group. Event 1 reloads it.
 */
public class ChatFragment extends HomeChatFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setFoldView(((HomeActivity) getActivity()).foldView);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
