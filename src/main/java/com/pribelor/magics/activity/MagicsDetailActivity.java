/*
 * Shows the contents of one group in a grid and returns the one that is tapped. The list cached in
 * DetailContentStore under the group id is shown first. A network request then replaces it, and
 * the parsed list is saved back and shown. A tapped item is also added to UsedContentStore, which
 * is what fills the often-used screen and the commonly-used tab.
 */
package com.pribelor.magics.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.entity.MagicsSubContent;
import com.pribelor.magics.adapter.MagicsDetailAdapter;
import com.pribelor.magics.base.BaseActivity;
import com.pribelor.magics.store.DetailContentStore;
import com.pribelor.magics.store.UsedContentStore;
import com.pribelor.magics.net.RequestManager;
import com.pribelor.magics.net.ResponseListener;
import com.pribelor.magics.utils.ListUtils;
import com.dratatec.basic.views.LGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MagicsDetailActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, ResponseListener {

	private MagicsDetailAdapter adapter;

	private TextView titleView;

	/**
	 * Holds only the latest network result; the cached list shown at start goes to the adapter
	 * straight from the store.
	 */
	private List<MagicsSubContent> contents = new ArrayList<MagicsSubContent>();

	private DetailContentStore detailContentStore;

	private UsedContentStore usedContentStore;

	public static void start(Activity activity, int requestCode, String title,
			String packageId) {
		Intent intent = new Intent(activity, MagicsDetailActivity.class);
		Bundle bundle = new Bundle();
		if (!TextUtils.isEmpty(title))
			bundle.putString("extra:title", title);
		// The group id is always stored, but the title is stored only when it is non-empty.
		bundle.putString("extra:groupId", packageId);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.push_right_in,
				R.anim.fade_out);
	}

	@Override
	protected void loadData() {
		detailContentStore = new DetailContentStore(this);
		usedContentStore = new UsedContentStore(this);
		Bundle bundle = getIntent().getExtras();
		// The group id is read and the request is sent only when a title was passed. With no
		// title, the store's group id is never set here before getAll.
		if (bundle != null && bundle.containsKey("extra:title")) {
			titleView.setText(bundle.getString("extra:title"));
			RequestManager manager = RequestManager.getInstance((Context) this);
			manager.setResponseListener(this);
			String packageId = bundle.getString("extra:groupId");
			detailContentStore.setGroupId(packageId);
			manager.requestGroupContents(packageId);
		}

		// This local list hides the field of the same name and is used only to fill the adapter
		// from the cache.
		List<MagicsSubContent> contents = detailContentStore.getAll();
		if (!ListUtils.isEmpty(contents)) {
			adapter.setData(contents);
		}

	}

	@Override
	protected void initViews() {
		LGridView gridView = (LGridView) getView(R.id.gridView);
		gridView.setOnItemClickListener(this);
		adapter = new MagicsDetailAdapter(this);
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
		if (content != null) {
			// The pick is recorded before returning, so it shows up among the used items.
			usedContentStore.add(content);
			Intent intent = new Intent();
			intent.putExtra("data", content);
			setResult(RESULT_OK, intent);
			finishAnim();
		}
	}

	/**
	 * Errors are ignored, and whatever list was already shown stays.
	 */
	@Override
	public void onFailure(String message, int errorCode, int id) {
		
	}

	@Override
	public void onResponse(Object result, int id) {
		try {
			JSONObject object = new JSONObject(String.valueOf(result));
			JSONArray array = object.getJSONArray("entities");
			// Each element of entities[0].list gives an image and an id. The image becomes
			// cover_img, and type is set to 0 for every item.
			JSONArray list = array.getJSONObject(0).getJSONArray("list");
			int size = list.length();
			contents.clear();
			for (int i = 0; i < size; i++) {
				JSONObject obj = list.getJSONObject(i);
				MagicsSubContent content = new MagicsSubContent();
				content.cover_img = obj.getString("image");
				content.id = obj.getString("id");
				content.type = 0;
				contents.add(content);
			}
			// The saved list replaces the cache for this group, so the next open shows it at once.
			detailContentStore.saveAll(contents);
			adapter.setData(contents);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
