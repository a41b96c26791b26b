/*
 * Camera screen that applies magic items on cameraView and records video, with flash and
 * record-filter toggles and a sliding magics panel. Magic groups reach magicItems through
 * onMagicsLoaded, from the MagicApi request started in initData. The magics button hosts a
 * MagicsFragment in the FrameLayout with id 2 and slides it in and out with two animators built on
 * the first window focus. Items picked in that fragment, or passed in by start2 under "extra:key",
 * are queued on cameraView as tasks. panelState, magicItems and the fragment reference are shared
 * by the click, fragment-event and load callbacks.
 */
package com.evvarex.facemagices.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvarex.facemagices.api.MagicApi;
import com.evvarex.facemagices.base.BaseActivity;
import com.evvarex.facemagices.base.BaseFragment;
import com.evvarex.facemagices.fragment.MagicsFragment;
import com.evvarex.facemagices.listener.OnFragmentEventListener;
import com.evvarex.facemagices.model.MagicGroup;
import com.evvarex.facemagices.model.MagicItem;
import com.evvarex.facemagices.net.callback.RequestCallback;
import com.evvarex.facemagices.net.entity.NetRequest;
import com.evvarex.facemagices.net.entity.NetResponse;
import com.evvarex.facemagices.presenter.MagicsPresenter;
import com.evvarex.facemagices.toggle.FlashToggle;
import com.evvarex.facemagices.toggle.OffState;
import com.evvarex.facemagices.toggle.OnState;
import com.evvarex.facemagices.toggle.RecordFilterToggle;
import com.evvarex.facemagices.toggle.ToggleHolder;
import com.evvarex.facemagices.touch.RecordTouchListener;
import com.evvarex.facemagices.utils.ActivityUtils;
import com.evvarex.facemagices.utils.AssetUtils;
import com.evvarex.facemagices.utils.CollectionUtils;
import com.evvarex.facemagices.utils.DensityUtils;
import com.evvarex.facemagices.utils.JsonUtils;
import com.evvarex.facemagices.utils.ToastUtils;
import com.evvarex.facemagices.widget.RecordProgressView;

import java.util.ArrayList;
import java.util.List;

public class FaceMagicCameraActivity extends BaseActivity implements View.OnClickListener, OnFragmentEventListener, RequestCallback {

	/**
	 * Filled only by onMagicsLoaded. The magics button will not open the panel while it is empty,
	 * and showMagicsFragment passes it to the fragment on every call.
	 */
	List<MagicGroup> magicItems = new ArrayList<>();
	private MagicsPresenter magicsPresenter;
	private ObjectAnimator showAnimator;
	private ObjectAnimator hideAnimator;
	MagicsFragment magicsFragment;

	private ToggleHolder recordFilterHolder;
	private ToggleHolder flashFilterHolder;

	// 录制
	private OffState recordFilterOff;
	private OnState recordFilterOn;
	// 闪光灯
	private OffState flashFilterOff;
	private OnState flashFilterOn;
	
	/**
	 * This class reads only index 1 (FLASH_MODE_ON) and index 2 (FLASH_MODE_OFF), both in
	 * updateFlashFilter.
	 */
	String[] mFlashModes = { Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON,
			Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_RED_EYE };
	
	org.wysaid.view.o cameraView;
	/**
	 * Lets onWindowFocusChanged set up the panel and its animators once, after layout has given
	 * the panel a height.
	 */
	private boolean firstFocus = true;
	private ImageButton recordFilterButton, flashFilterButton;
	RecordProgressView recordProgressView;

	// 底部贴纸预览层
	private FrameLayout container;
	private ImageButton flashButton;
	
	/**
	 * 1 means the magics panel is hidden, 2 means it is shown. It starts at 1 because the first
	 * focus change moves the panel off-screen.
	 */
	int panelState = 1;
	ImageButton videoRecordButton;
	int recordState;
	String videoPath, outputPath;
	private Fragment currentFragment;

	/**
	 * CLEAR_TOP clears activities above an existing instance. The item then arrives through
	 * initData or onNewIntent, and both pass it to handleIntent.
	 */
	public static void start2(Activity activity, MagicItem item) {
		Intent intent = new Intent(activity, FaceMagicCameraActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bundle = new Bundle();
		bundle.putParcelable("extra:key", item);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/**
	 * Called from initData and onNewIntent. An intent without "extra:key" is ignored. A null item clears
	 * the tracking proc, and any other item is queued on the camera view.
	 */
	private void handleIntent(Intent intent) {
		if (intent == null || intent.getExtras() == null || !intent.getExtras().containsKey("extra:key")) {
			return;
		}
		MagicItem item = intent.getExtras().getParcelable("extra:key");

		if (item == null) {
			cameraView.setTrackingProc(null);
		} else {
			cameraView.queueEvent(new ApplyMagicItemTask(this, item));
		}
	}

	// 录制结束: 隐藏进度, 恢复录制按钮
	static void finishRecording(FaceMagicCameraActivity activity) {
		// The progress view and videoRecordButton use the same 60dp bottom-centre placement.
		// Hiding one and showing the other puts the button back where the progress was drawn.
		activity.recordProgressView.stop();
		activity.recordProgressView.setVisibility(View.INVISIBLE);
		activity.videoRecordButton.setVisibility(View.VISIBLE);
		activity.cameraView.a(new RecordEndCallback(activity));
	}

	private synchronized void showMagicsFragment() {
		// 进行fragment管理加载
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		// After the first call, currentFragment is magicsFragment itself, so this hide is followed
		// by a show of the same fragment in one transaction.
		if (currentFragment != null) {
			ft.hide(currentFragment); // 隐藏之前的fragment
		}

		if (magicsFragment == null) {
			magicsFragment = new MagicsFragment();
			magicsFragment.setListener(this);
			ft.add(2, magicsFragment);
		}

		magicsFragment.setData(magicItems);
		currentFragment = magicsFragment;
		ft.show(currentFragment);
		ft.commit();
	}

	/** * 过渡动画 */
	final void toggleMagicsPanel() {
		// The animators are created on the first window focus. Before that, a toggle does nothing
		// and panelState is not flipped.
		if (showAnimator == null || hideAnimator == null) {
			return;
		}
		// 展开动画
		panelState = panelState == 2 ? 1 : 2;
		switch (panelState) {
		case 1:
			hideAnimator.start();
			flashButton.setVisibility(View.VISIBLE);
			break;
		case 2:
			showAnimator.start();
			flashButton.setVisibility(View.INVISIBLE);
			break;
		}
	}

	private void updateRecordFilter() {
		// Both states are created lazily once and reused, and each call flips the holder between
		// them.
		if (recordFilterOn == null) {
			recordFilterOn = new OnState(new RecordFilterToggle(this));
		}
		if (recordFilterOff == null) {
			recordFilterOff = new OffState(new RecordFilterToggle(this));
		}
		// Any state that is not an OffState, including none, is switched to off. The outcome of
		// the first call from initData therefore depends on the holder's initial state.
		if (recordFilterHolder.getState() instanceof OffState) {
			recordFilterHolder.setState(recordFilterOn);
		} else {
			recordFilterHolder.setState(recordFilterOff);
		}
		recordFilterHolder.applyTo(recordFilterButton);
	}

	/**
	 * 更新闪光灯滤镜
	 * */
	private void updateFlashFilter() {
		if (flashFilterOn == null) {
			flashFilterOn = new OnState(new FlashToggle(this));
		}
		if (flashFilterOff == null) {
			flashFilterOff = new OffState(new FlashToggle(this));
		}

		// The mode passed to cameraView.a follows the new state: FLASH_MODE_ON when switching on,
		// FLASH_MODE_OFF when switching off.
		if (flashFilterHolder.getState() instanceof OffState) {
			flashFilterHolder.setState(flashFilterOn);
			cameraView.a(mFlashModes[1]);
		} else {
			flashFilterHolder.setState(flashFilterOff);
			cameraView.a(mFlashModes[2]);
		}
		flashFilterHolder.applyTo(flashFilterButton);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Cases match the setId calls in initView: 1 is flashButton, which opens the magics panel;
		// 3 is recordFilterButton; 4 is flashFilterButton. videoRecordButton (id 5) has no case
		// because recording runs through its RecordTouchListener.
		case 1:// 贴纸
			if (!CollectionUtils.isEmpty(magicItems)) {
				showMagicsFragment();
				toggleMagicsPanel();
			} else {
				ToastUtils.show(this, "正在初始化数据,请稍后");
			}
			break;
		case 3:// 录像滤镜
			updateRecordFilter();
			cameraView.b();
			break;
		// 闪光灯
		case 4:
			updateFlashFilter();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		ActivityUtils.onActivityDestroyed(this, 6);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(android.content.Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		org.wysaid.a.a.a().f();
		// cameraView is assigned only in initView, so it is null here only if initView never ran.
		if (cameraView != null) {
			cameraView.a((org.wysaid.view.l) null);
			cameraView.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (cameraView != null) {
			cameraView.onResume();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// This runs on the first focus change only, because container.getHeight() has a real value
		// only after layout. The height is captured once and not refreshed later.
		if (firstFocus) {
			showMagicsFragment();
			int height = container.getHeight();
			// /**** 打开或关闭控制面板时的动画 ****/
			ObjectAnimator.ofFloat(container, "translationY", height).setDuration(0).start();
			if (showAnimator == null) {
				showAnimator = ObjectAnimator.ofFloat(container, "translationY", 0);
				showAnimator.addListener(new PanelShowListener(this));
				showAnimator.setDuration(250);
			}
			if (hideAnimator == null) {
				hideAnimator = ObjectAnimator.ofFloat(container, "translationY", height);
				hideAnimator.setDuration(250);
			}
			firstFocus = false;
		}
	}

	@Override
	public final synchronized void onFragmentEvent(BaseFragment sender, Object... args) {
		// Events from any other sender are ignored. args[0] goes through String.valueOf and
		// parseInt, so an Integer 2 and a String "2" both select code 2. args must be non-empty
		// and args[0] numeric, or the call throws.
		if (sender == magicsFragment) {
			switch (Integer.parseInt(String.valueOf(args[0]))) {
			case 1:
				toggleMagicsPanel();
				break;
			case 2:
				// SelectMagicTask receives the whole args array, not only the event code.
				cameraView.queueEvent(new SelectMagicTask(this, args));
				break;
			}
		}
	}

    @Override
    public final void onMagicsLoaded(final NetRequest request, final NetResponse response) {
        // Unlike DetailActivity, this method does not check the request type. The list is replaced
        // in place and the raw body cached. An open fragment is not updated here; it gets the list
        // on the next showMagicsFragment.
        if (response.isFailed()) {
            ToastUtils.show(this, "网络请求失败,请稍后再试");
        }

        if (response.isSuccess()) {
            magicItems.clear();
            magicItems.addAll(JsonUtils.parseMagicGroups(String.valueOf(response.body)));
            magicsPresenter.cacheResponse(String.valueOf(response.body));
        }
    }

    @Override
	protected final void initView() {
		// This local container shadows the field this.container. The field is the FrameLayout with
		// id 2 that hosts MagicsFragment, added last so it lies above every other child.
		final RelativeLayout container = new RelativeLayout(this);
		// 设置背景颜色
		container.setBackgroundColor(getResources().getColor(android.R.color.white));
		container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		cameraView = new org.wysaid.view.o(this);
		RelativeLayout.LayoutParams cameraParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		cameraView.setLayoutParams(cameraParams);
		cameraView.a(false);
		cameraView.setFitFullView(true);
        cameraView.setZOrderOnTop(false);
        cameraView.setZOrderMediaOverlay(true);
		container.addView(cameraView);

		RelativeLayout filterContainer = new RelativeLayout(this);
		RelativeLayout.LayoutParams filterParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				DensityUtils.dp2px(this, 35));
		filterParams.topMargin = DensityUtils.dp2px(this, 10);
		filterParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		filterParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		filterContainer.setLayoutParams(filterParams);

		flashFilterButton = new ImageButton(this);
		flashFilterButton.setOnClickListener(this);
		// recordFilterButton is placed RIGHT_OF id 4, so flashFilterButton must keep that id.
		flashFilterButton.setId(4);
		RelativeLayout.LayoutParams flashParams = new RelativeLayout.LayoutParams(DensityUtils.dp2px(this, 35), DensityUtils.dp2px(this, 35));
		flashParams.rightMargin = DensityUtils.dp2px(this, 10);
		flashFilterButton.setLayoutParams(flashParams);
		flashFilterHolder = new ToggleHolder();
		filterContainer.addView(flashFilterButton);

		recordFilterButton = new ImageButton(this);
		recordFilterButton.setOnClickListener(this);
		recordFilterButton.setId(3);
		RelativeLayout.LayoutParams recordParams = new RelativeLayout.LayoutParams(DensityUtils.dp2px(this, 35), DensityUtils.dp2px(this, 35));
		recordParams.addRule(RelativeLayout.RIGHT_OF, 4);
		recordParams.leftMargin = DensityUtils.dp2px(this, 10);
		recordFilterButton.setLayoutParams(recordParams);
		recordFilterHolder = new ToggleHolder();
		filterContainer.addView(recordFilterButton);
		container.addView(filterContainer);

		final Drawable cameraSwitchDrawablle = AssetUtils.loadDrawable(this, "main_magics_ic.png");
		flashButton = new ImageButton(this);
		flashButton.setOnClickListener(this);
		flashButton.setScaleType(ImageView.ScaleType.FIT_XY);
		flashButton.setId(1);
		final RelativeLayout.LayoutParams switchParams = new RelativeLayout.LayoutParams(DensityUtils.dp2px(this, 35), DensityUtils.dp2px(this, 35));
		switchParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		switchParams.leftMargin = DensityUtils.dp2px(this, 10);
		switchParams.bottomMargin = DensityUtils.dp2px(this, 10);
		flashButton.setLayoutParams(switchParams);
		flashButton.setBackgroundDrawable(cameraSwitchDrawablle);
		container.addView(flashButton);

		final Drawable recordDrawable = AssetUtils.loadDrawable(this, "video_record_ic.png");
		videoRecordButton = new ImageButton(this);
		videoRecordButton.setOnClickListener(this);
		videoRecordButton.setScaleType(ImageView.ScaleType.FIT_XY);
		videoRecordButton.setId(5);
		final RelativeLayout.LayoutParams recordVideoParams = new RelativeLayout.LayoutParams(DensityUtils.dp2px(this, 60), DensityUtils.dp2px(this,
				60));
		recordVideoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		recordVideoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		recordVideoParams.bottomMargin = DensityUtils.dp2px(this, 10);
		videoRecordButton.setLayoutParams(recordVideoParams);
		videoRecordButton.setBackgroundDrawable(recordDrawable);
		container.addView(videoRecordButton);

		recordProgressView = new RecordProgressView(this);
		// These placement rules match videoRecordButton's, so the progress view is drawn exactly
		// over the record button.
		RelativeLayout.LayoutParams cameraLayoutParams = new RelativeLayout.LayoutParams(DensityUtils.dp2px(this, 60), DensityUtils.dp2px(this, 60));
		cameraLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		cameraLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		cameraLayoutParams.bottomMargin = DensityUtils.dp2px(this, 10);
		recordProgressView.setLayoutParams(cameraLayoutParams);
		recordProgressView.setVisibility(View.INVISIBLE);
		recordProgressView.setOnProgressListener(new RecordProgressCallback(this));
		container.addView(recordProgressView);
		setContentView(container);

		this.container = new FrameLayout(this);
		this.container.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		this.container.setId(2);
		this.container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		container.addView(this.container);
	}

	@Override
	public final void initAdapter() {
	}

	@Override
	public final void initData() {
		// Callbacks are set and loads started before handleIntent, which runs last so a launch
		// item is queued only after the rest of setup.
		cameraView.a(720, 1280);
		cameraView.setOnCreateCallback(new CameraCreateCallback(this));
		cameraView.setOnTouchListener(new CameraTouchListener(this));
		// 录制初始化
		cameraView.a(720, 1280, true);
		// 设置监听器
		RecordTouchListener recordListener = new RecordTouchListener();
		recordListener.setOnRecordListener(new RecordActionCallback(this));
		videoRecordButton.setOnTouchListener(recordListener);
		// MagicsPresenter reports to MagicsLoadCallback, while the MagicApi reply arrives in
		// onMagicsLoaded. reporter is local and is not kept after this method.
		magicsPresenter = new MagicsPresenter(this);
		magicsPresenter.setCallback(new MagicsLoadCallback(this));
		magicsPresenter.load();
		// Each toggle is flipped once here to give both filter buttons an initial state and image.
		updateFlashFilter();
		updateRecordFilter();
		MagicApi reporter = new MagicApi();
		reporter.setCallback(this);
		reporter.request();
		// 新建实例时处理启动时传入的贴纸
		handleIntent(getIntent());
	}

}
