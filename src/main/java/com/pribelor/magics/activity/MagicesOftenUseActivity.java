/*
 * Shows the recently used contents from UsedContentStore in a grid and returns the one that is
 * tapped. start opens it for a result with an optional title, and a tap sends the item back under
 * "data" with RESULT_OK.
 */
package com.pribelor.magics.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.entity.MagicsSubContent;
import com.pribelor.magics.adapter.OftenUseAdapter;
import com.pribelor.magics.base.BaseActivity;
import com.pribelor.magics.store.UsedContentStore;
import com.pribelor.magics.utils.ListUtils;
import com.dratatec.basic.views.LGridView;

import java.util.List;

public class MagicesOftenUseActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private OftenUseAdapter adapter;

	private TextView titleView;

	public static void start(Activity activity, int requestCode, String title) {
		Intent intent = new Intent(activity, MagicesOftenUseActivity.class);
		Bundle bundle = new Bundle();
		// The title is stored only when it is non-empty; otherwise the title view keeps its layout
		// text.
		if (!TextUtils.isEmpty(title))
			bundle.putString("extra:title", title);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.push_right_in,
				R.anim.fade_out);
	}

	@Override
	protected void loadData() {
		UsedContentStore store = new UsedContentStore(this);
		List<MagicsSubContent> contents = store.getAll();
		if (!ListUtils.isEmpty(contents)) {
			adapter.setData(contents);
		}

		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("extra:title")) {
			titleView.setText(bundle.getString("extra:title"));
		}
	}

	@Override
	protected void initViews() {
		LGridView gridView = (LGridView) getView(R.id.gridView);
		gridView.setOnItemClickListener(this);
		adapter = new OftenUseAdapter(this);
		gridView.setAdapter(adapter);
		titleView = (TextView) getView(R.id.title_tv);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magices_often_use);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MagicsSubContent content = (MagicsSubContent) parent
				.getItemAtPosition(position);
		// A null item returns nothing, and the screen stays open.
		if (content != null) {
			Intent intent = new Intent();
			intent.putExtra("data", content);
			setResult(RESULT_OK, intent);
			finishAnim();
		}
	}

}
