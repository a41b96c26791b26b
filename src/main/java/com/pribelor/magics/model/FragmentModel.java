/*
 * Holds a fragment together with its title string resource and the view its layout was loaded
 * into.
 */
package com.pribelor.magics.model;

import android.support.v4.app.Fragment;
import android.view.View;

import com.pribelor.magics.R;

public class FragmentModel {
	public int mTitle = R.string.app_name;
	public Fragment mFragment;
	public View view;// 加载布局的View

	public FragmentModel(int title, Fragment fg, View view) {
		mTitle = title;
		this.mFragment = fg;
		this.view = view;
	}
}
