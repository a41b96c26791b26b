/*
 * Hosts two fragment tabs, a find list and a personal list, in one frame with a shared title and
 * two tab buttons. selectTab adds each fragment to the frame the first time it is chosen, then
 * hides the previous fragment and shows the chosen one. As a result, each fragment is created at
 * most once and survives while hidden. Activity results are forwarded only to the tab on screen,
 * and the add button opens the emoji editor.
 */
package com.pribelor.magics.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.base.BaseActivity2;
import com.pribelor.magics.fragment.EmojiFindFragment;
import com.pribelor.magics.fragment.EmojiMineFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

public class EmojiListActivity extends BaseActivity2 {
	/**
	 * Static, so the last selected index can be read by other classes and outlives this instance.
	 */
	public static int currentTabIndex;
	private Button findButton;
	private Button meButton;
	private TextView titleView;
	private EmojiFindFragment findFragment;
	private EmojiMineFragment meFragment;
	private Fragment currentFragment = null;

	/**
	 * Hiding instead of removing keeps each fragment's state across tab switches. An index other
	 * than 0 or 1 deselects both buttons and re-shows the current fragment, but still stores that
	 * index in currentTabIndex.
	 */
	public synchronized void selectTab(int index) {
		android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (currentFragment != null) {
			transaction.hide(currentFragment);
		}
		meButton.setSelected(false);
		findButton.setSelected(false);
		switch (index) {
		case 0:
			findButton.setSelected(true);
			if (findFragment == null) {
				findFragment = new EmojiFindFragment();
				transaction.add(R.id.frameLayout, findFragment);
			}
			currentFragment = findFragment;
			titleView.setText(R.string.main_tab_text3);
			break;

		case 1:
			meButton.setSelected(true);
			if (meFragment == null) {
				meFragment = new EmojiMineFragment();
				transaction.add(R.id.frameLayout, meFragment);
			}
			currentFragment = meFragment;
			titleView.setText(R.string.home_tab_text3);
			break;
		}
		currentTabIndex = index;
		transaction.show(currentFragment);
		transaction.commit();
	}

	@Override
	protected void onViewClick(View v) {
		super.onViewClick(v);
		switch (v.getId()) {
		case R.id.find_btn:
			selectTab(0);
			break;

		case R.id.me_btn:
			selectTab(1);
			break;
		case R.id.add_btn:

			EmojiEditActivity.start(this);
			break;
		}
	}

	@Override
	protected void initViews() {
		titleView = (TextView) findView(R.id.title);
		findButton = (Button) findView(R.id.find_btn);
		findButton.setSelected(true);
		meButton = (Button) findView(R.id.me_btn);
		addClickListener(R.id.find_btn);
		addClickListener(R.id.me_btn);
		addClickListener(R.id.add_btn);
	}

	@Override
	protected void initData() {
		selectTab(0);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The personal tab receives only the "data" extra, defaulting to 234243, and nothing when
		// the result has no Intent. The find tab receives the raw request code, result code and
		// data, even when data is null.
		if (currentFragment != null && meFragment != null
				&& currentFragment == meFragment && data != null) {
			meFragment.handleResult(data.getIntExtra("data", 234243));
		}
		if (currentFragment != null && findFragment != null
				&& currentFragment == findFragment) {
			findFragment.onResult(requestCode, resultCode, data);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emoji_list);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The ImageLoader singleton's memory cache is shared by the whole process, so clearing it
		// here also drops bitmaps other screens had cached.
		ImageLoader.getInstance().clearMemoryCache();
	}
}
