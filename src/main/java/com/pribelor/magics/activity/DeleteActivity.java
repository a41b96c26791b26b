/*
 * A bottom-sheet style overlay that asks the user to confirm a delete. It is started for a result
 * from an activity or a fragment, with no transition animation. The delete button passes 3 to
 * finishActivity; the cancel text and the shaded backdrop pass 234243. The base class gets its
 * bottom panel and backdrop from getBottomView and getShadowView.
 */
package com.pribelor.magics.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.pribelor.magics.R;
import com.pribelor.magics.base.BaseOverlayActivity;

public class DeleteActivity extends BaseOverlayActivity {
	private View shadowView;
	private View bottomView;

	public static void launch(Activity activity, int requestCode) {
		Intent localIntent = new Intent(activity, DeleteActivity.class);
		Bundle localBundle = new Bundle();
		localIntent.putExtras(localBundle);
		activity.startActivityForResult(localIntent, requestCode);
		activity.overridePendingTransition(0,0);
	}

	/**
	 * The fragment itself starts the activity, so the result goes to the fragment's
	 * onActivityResult; the transition is still turned off on its host activity.
	 */
	public static void launch(Fragment fragment, int requestCode) {
		Intent localIntent = new Intent(fragment.getActivity(), DeleteActivity.class);
		Bundle localBundle = new Bundle();
		localIntent.putExtras(localBundle);
		fragment.startActivityForResult(localIntent, requestCode);
		fragment.getActivity().overridePendingTransition(0,0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete);
	}

	@Override
	protected void initViews() {
		setOnClickListener(R.id.delete_btn);
		setOnClickListener(R.id.cancel_tv);
	}

	@Override
	protected void initData() {
		// These views are looked up here rather than in initViews, so both getters return null
		// until initData has run.
		this.shadowView = findViewById(R.id.shadow_ll);
		shadowView.setOnClickListener(this);
		bottomView = findViewById(R.id.bottom_ll);
	}

	@Override
	protected void onViewClick(View view) {
		super.onViewClick(view);
		switch (view.getId()) {
			case R.id.delete_btn:
				finishActivity(3);
				break;
			case R.id.cancel_tv:
			// Tapping the shaded backdrop counts as cancel.
			case R.id.shadow_ll:
				finishActivity(234243);
				break;
			default:
				break;
		}
	}

	@Override
	protected View getBottomView() {
		return bottomView;
	}
	
	@Override
	protected View getShadowView() {
		return shadowView;
	}
}
