package com.evvarex.facemagices.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;

/** The pager of the category pages. */
public class MagicPager extends ViewPager {
	public MagicPager(Context context) {
		super(context);
	}

	/** Keeps the pages next to the shown one, so that switching tabs does not rebuild them. */
	public void applyDefaultSettings() {
		setOffscreenPageLimit(1);
	}
}
