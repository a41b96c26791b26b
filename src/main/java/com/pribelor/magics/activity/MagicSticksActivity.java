/*
 * Shows the magic-stick groups as tabs in a pager that cannot be swiped, then hands a chosen item
 * back to the calling screen. Groups cached in GroupStore are shown first. A network request then
 * replaces them: the reply is parsed, a built-in group is put in front, the result is saved back
 * to the store and the pager is rebuilt. Child screens report their picks through
 * onActivityResult, and each pick is returned to the caller under the "data" extra with RESULT_OK.
 */
package com.pribelor.magics.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pribelor.magics.R;
import com.pribelor.magics.entity.MagicSticksContent;
import com.pribelor.magics.entity.MagicsGroup;
import com.pribelor.magics.entity.MagicsSubContent;
import com.pribelor.magics.base.BaseActivity2;
import com.pribelor.magics.store.GroupStore;
import com.pribelor.magics.store.UsedContentStore;
import com.pribelor.magics.net.RequestManager;
import com.pribelor.magics.net.ResponseListener;
import com.pribelor.magics.utils.ListUtils;
import com.pribelor.magics.view.BanSlideViewPager;
import com.pribelor.magics.view.PagerSlidingTabStrip;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MagicSticksActivity extends BaseActivity2 implements
		ResponseListener {

	private BanSlideViewPager pagerView;

	private GroupStore groupStore;

	/**
	 * Shared by the cache load and the network reply; each of them clears it and refills it before
	 * rebuilding the pager.
	 */
	List<MagicsGroup> groups = new ArrayList<MagicsGroup>();

	@Override
	protected void initViews() {
		pagerView = (BanSlideViewPager) findView(R.id.view_pager);
		// Paging is switched off, so tabs change only through the tab strip.
		pagerView.setPagingEnabled(false);
		setupPager();
	}

	/**
	 * Does nothing while groups is empty, so a call from initViews before any data has arrived
	 * leaves the pager without an adapter. Each later call builds a new adapter over the current
	 * list.
	 */
	private void setupPager() {
		if (!ListUtils.isEmpty(groups)) {
			PagerSlidingTabStrip strip = (PagerSlidingTabStrip) findView(R.id.pager_tab_strip);
			GroupPagerAdapter pagerAdapter = new GroupPagerAdapter(this, fragmentManager(), groups);
			pagerView.setAdapter(pagerAdapter);
			strip.setViewPager(pagerView);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magic_sticks);
	}

	/**
	 * Fixed ids mark the built-in sub-categories: "-3" for DIY and "-2" for commonly used. The
	 * built-in group itself uses "-1".
	 */
	public static final String diyId = String.valueOf(-3);

	public static final String commonlyUsedId = String.valueOf(-2);

	@Override
	protected void initData() {
		RequestManager manager = RequestManager.getInstance((Context) this);
		manager.setResponseListener(this);
		manager.requestGroups();
		groupStore = new GroupStore(this);
		// Cached groups are shown at once when present, so the screen is filled before the network
		// reply comes in.
		List<MagicsGroup> _groups = groupStore.getAll();

		if (!ListUtils.isEmpty(_groups)) {
			groups.clear();
			groups.addAll(_groups);
			setupPager();
		}
	}

	/**
	 * The commonly-used entry is filled from UsedContentStore, which holds items picked in the
	 * detail screen. The DIY entry gets no packages here.
	 */
	public MagicsGroup createDefaultGroup() {
		// 常用、diy
		UsedContentStore usedContentStore = new UsedContentStore(this);

		MagicsGroup magicsGroup = new MagicsGroup();
		magicsGroup.name = getString(R.string.we_me);
		magicsGroup.id = String.valueOf(-1);

		magicsGroup.subCategories = new ArrayList<>();

		MagicSticksContent commonlyUsed = new MagicSticksContent();
		commonlyUsed.name = getString(R.string.commonly_used);
		// commonlyUsedId is already a String, so String.valueOf returns the same "-2".
		commonlyUsed.id = String.valueOf(commonlyUsedId);

		commonlyUsed.subPackages = usedContentStore.getAll();
		magicsGroup.subCategories.add(commonlyUsed);

		MagicSticksContent diy = new MagicSticksContent();
		diy.name = getString(R.string.title_diy_magics);
		diy.id = String.valueOf(diyId);

		magicsGroup.subCategories.add(diy);
		return magicsGroup;
	}

	private void returnSelectedContent(MagicsSubContent content) {
		Intent intent = new Intent();
		intent.putExtra("data", content);
		setResult(RESULT_OK, intent);
		closePage();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK)
			return;
		// Request code 1 returns a bare file path, which is wrapped in a new content that has only
		// cover_img set. Codes 2 and 3 return a ready content.
		switch (requestCode) {
		case 1:
			String filePath = data.getStringExtra("data");
			// An empty path returns nothing, and the screen stays open.
			if (!TextUtils.isEmpty(filePath)) {
				MagicsSubContent content = new MagicsSubContent();
				content.cover_img = filePath;
				returnSelectedContent(content);
			}
			break;
		case 2:
			MagicsSubContent content = data.getParcelableExtra("data");
			returnSelectedContent(content);
			break;
		case 3:
			content = data.getParcelableExtra("data");
			returnSelectedContent(content);
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailure(String message, int errorCode, int id) {
		showMessage(message);
	}

	@Override
	public void onResponse(Object result, int id) {
		try {
			JSONObject object = new JSONObject(String.valueOf(result));
			JSONArray array = object.getJSONArray("entities");
			// The groups come as a JSON string inside the first "entities" element, so Gson parses
			// them a second time.
			String en_v_content = array.getJSONObject(0).getString("en_v_content");
			Gson gson = new GsonBuilder().create();
			MagicsGroup[] __groups = gson.fromJson(en_v_content,
					MagicsGroup[].class);
			if (__groups != null) {
				groups.clear();
				groups.addAll(Arrays.asList(__groups));
				// The built-in group goes in only when the server sent at least one group. It then
				// sits at index 0, so it becomes the first tab.
				if (!ListUtils.isEmpty(groups)) {
					groups.add(0, createDefaultGroup());
				}
				groupStore.saveAll(groups);
				// notify data changed
				setupPager();
			}
		} catch (Exception e) {
			// Any parse or store error is only printed, and the screen keeps the groups it was
			// showing.
			e.printStackTrace();
		}
	}

}
