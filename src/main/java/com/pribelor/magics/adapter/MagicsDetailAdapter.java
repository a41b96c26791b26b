package com.pribelor.magics.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dratatec.basic.adapter.BasicAdapter;
import com.pribelor.magics.entity.MagicsSubContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the stickers of one sticker group. Each cell is a square image
 * (FaceAdapter.squareImage); setData shows a new list at once.
 */
public class MagicsDetailAdapter extends BasicAdapter<MagicsSubContent> {

	public MagicsDetailAdapter(Activity activity) {
		super(activity, new ArrayList<MagicsSubContent>());
	}

	@Override
	public void setData(List<MagicsSubContent> data) {
		super.setData(data);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return FaceAdapter.squareImage(context, convertView, getItem(position).getImageUrl());
	}
}
