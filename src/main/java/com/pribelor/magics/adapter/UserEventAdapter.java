package com.pribelor.magics.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dratatec.basic.adapter.BasicAdapter;
import com.pribelor.magics.entity.MeEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the photos of the user's events. Each cell is a square image
 * (FaceAdapter.squareImage); setData shows a new list at once.
 */
public class UserEventAdapter extends BasicAdapter<MeEvent> {

	public UserEventAdapter(Activity activity) {
		super(activity, new ArrayList<MeEvent>());
	}

	@Override
	public void setData(List<MeEvent> data) {
		super.setData(data);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return FaceAdapter.squareImage(context, convertView, getItem(position).getAbleImageUrl());
	}
}
