/*
 * Shows every album image in a grid and returns the tapped image's path to the caller under "data"
 * with RESULT_OK. initData clears the image loader's memory cache and asks AlbumUtils to load all
 * images. The loaded list comes back through onAlbumLoaded, which refills the adapter built in
 * initViews.
 */
package com.pribelor.magics.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.AlbumAdapter;
import com.pribelor.magics.base.BaseActivity;
import com.pribelor.magics.listener.OnAlbumLoadListener;
import com.pribelor.magics.util.AlbumUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dratatec.basic.views.LGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AlbumChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener, OnAlbumLoadListener {

	private AlbumAdapter adapter;
	private List<String> albumPaths = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_choose);
	}

	@Override
	protected void initData() {

		ImageLoader.getInstance().clearMemoryCache();

		AlbumUtils.getInstance(this).setLoadImageListener(this);
		AlbumUtils albumUtils = AlbumUtils.getInstance(this);
		albumUtils.setLoadImageListener(this);
		albumUtils.loadAll();
	}

	@Override
	protected void initViews() {
		LGridView gridView = (LGridView) getView(R.id.gridView);
		gridView.setOnItemClickListener(this);
		adapter = new AlbumAdapter(this);
		gridView.setAdapter(adapter);
	}

	@Override
	public void onAlbumLoaded(List<String> bitmapPaths, Map<String, ArrayList<String>> folderPaths) {
		// The list is replaced, not appended, so a repeated load does not duplicate paths; the
		// folder map is not used here.
		albumPaths.clear();
		albumPaths.addAll(bitmapPaths);
		adapter.setData(albumPaths);
	}

	@Override
	protected void onDestroy() {
		// The adapter's recycle runs before BaseActivity's own onDestroy.
		adapter.recycle();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String filePath = (String) parent.getItemAtPosition(position);
		// A null or empty path is ignored and the chooser stays open.
		if (!TextUtils.isEmpty(filePath)) {
			Intent intent = new Intent();
			intent.putExtra("data", filePath);
			setResult(RESULT_OK, intent);
			finishAnim();
		}
	}

}
