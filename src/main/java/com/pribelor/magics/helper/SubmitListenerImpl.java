package com.pribelor.magics.helper;

import android.app.Activity;

import com.pribelor.magics.entity.MagicsSubContent;
import com.dratatec.basic.AbStractLoadListenerImp;

import java.util.List;

/**
 * Holds the listener that gets the magic contents loaded for the emoji edit screen; after
 * cancel() no result reaches it.
 */
public class SubmitListenerImpl {
	private final Activity activity;
	private AbStractLoadListenerImp<List<MagicsSubContent>> loadListener;

	public SubmitListenerImpl(Activity activity) {
		this.activity = activity;
	}

	public void setLoadListener(AbStractLoadListenerImp<List<MagicsSubContent>> loadListener) {
		this.loadListener = loadListener;
	}

	public void cancel() {
		loadListener = null;
	}
}
