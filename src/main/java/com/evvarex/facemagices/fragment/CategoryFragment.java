/*
 * Shows a sticker category's packages as a plain list of names in a ListView built in code, and
 * tapping a row opens DetailActivity for that package. newInstance puts the category in the
 * arguments as a Parcelable under "extra:data". The package list read from it supplies both the
 * row names and the tap lookup, so positions match.
 */
package com.evvarex.facemagices.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evvarex.facemagices.activity.DetailActivity;
import com.evvarex.facemagices.base.BaseFragment;
import com.evvarex.facemagices.model.StickerCategory;
import com.evvarex.facemagices.model.StickerPackage;

import java.util.ArrayList;
import java.util.List;

/** A category's page: its sticker packages by name; a tap opens the package. */
public class CategoryFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private List<StickerPackage> packages = new ArrayList<StickerPackage>();

	public static CategoryFragment newInstance(StickerCategory category) {
		CategoryFragment fragment = new CategoryFragment();
		Bundle args = new Bundle();
		args.putParcelable("extra:data", category);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// When there are no arguments, no category or no package list, the empty default list
		// stays and the view shows no rows.
		StickerCategory category = getArguments() == null ? null : (StickerCategory) getArguments().getParcelable("extra:data");
		if (category != null && category.packages != null) {
			packages = category.packages;
		}
		List<String> names = new ArrayList<String>();
		for (StickerPackage pack : packages) {
			names.add(pack.name);
		}
		ListView list = new ListView(getActivity());
		list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(this);
		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes packages directly, which holds because names was built from it in
		// the same order.
		DetailActivity.start(getActivity(), packages.get(position));
	}
}
