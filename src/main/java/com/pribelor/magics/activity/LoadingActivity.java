/*
 * Splash screen that checks for storage, sets app-wide defaults and then picks the first real
 * screen. Two events each raise state by one under stateLock. The first is message 11, sent after
 * the configured delay. The second is async task 1, queued once task 2 has rebuilt the AR cache
 * list and, when online, started the preset AR download. safeStart acts once state reaches 2, so
 * the next screen waits for both the minimum splash time and the cache scan. A non-main launch
 * action is forwarded to CameraActivity and its result is returned to the caller; otherwise the
 * stored tag and login state choose LoginActivity or MainActivity.
 */
package com.pribelor.magics.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;

import com.pribelor.magics.R;
import com.pribelor.magics.camera.CameraActivity;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.MyDefaultUncaughtExceptionHandler;
import com.pribelor.magics.entity.ArItem;
import com.pribelor.magics.model.TagModel;
import com.pribelor.magics.model.UserModel;
import com.pribelor.magics.utils.ApplicationStatic;
import com.pribelor.magics.utils.RestService;
import com.pribelor.magics.utils.SDCard;
import com.pribelor.magics.utils.Utils;
import com.pribelor.magics.utils.XHttpUtils;
import com.dratatec.basic.BasicActivity;
import com.dratatec.basic.BasicService;
import com.dratatec.basic.intent.IntentUtil;
import com.dratatec.basic.util.FileHelper;
import com.dratatec.basic.util.Logger;
import com.dratatec.basic.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

public class LoadingActivity extends BasicActivity {
	private int state = 0; // the next screen starts once this reaches 2
	/**
	 * Guards state, which is raised both from handleMessage and from the async callback.
	 */
	private final Object stateLock = new Object();
	private AnimationDrawable anim;

	private BasicActivity.Asynchronous asynchronous = new BasicActivity.Asynchronous() {

		@Override
		public Object async(int tag, Object params) {

			if (tag == 1) {
				synchronized (stateLock) {
					state++;
					safeStart();
				}
			} else if (tag == 2) {
				// The list is rebuilt from scratch: each subdirectory of the AR cache directory
				// adds one absolute path, skipping duplicates.
				ApplicationStatic.arList.clear();
				FileHelper.createDirectory(ApplicationStatic.AR_CACHE_DIR);
				File file = new File(ApplicationStatic.AR_CACHE_DIR);
				File[] files = file.listFiles();
				// listFiles returns null when the directory cannot be read, and the list then
				// stays empty.
				if (files != null && files.length > 0) {
					for (File f : files) {
						if (f.isDirectory()) {
							if (!ApplicationStatic.arList.contains(f
									.getAbsolutePath())) {
								ApplicationStatic.arList.add(f
										.getAbsolutePath());
							}
						}
					}
				}
				// Preset AR downloads run in their own task and are not awaited; the splash moves
				// straight on to task 1.
				if (XHttpUtils.isOpenNetwork(LoadingActivity.this)) {
					BasicService
							.createAsyncTask(LoadingActivity.this,
									"LOADING_ACTIVITY_FIRST_START",
									new MyAsyncTaskCallback());
					saveCache("LOADING_ACTIVITY_FIRST_START", "false");
				}
				startAsyncTask(1);
			}
			return null;

		}

	};

	/**
	 * Static, so the background download keeps no reference to the activity and uses only the
	 * context it is given.
	 */
	private static class MyAsyncTaskCallback extends BasicService.AsyncTaskCallback {

		private MyAsyncTaskCallback() {
			super();
		}

		@Override
		public int asynchronous(Context context) {
			// The network is checked again because this runs later, in the background.
			if (XHttpUtils.isOpenNetwork(context)) {
				List<ArItem> list = RestService.getPresetAr();
				android.util.Log.e("TAG", "list = " + list);
				if (list != null) {
					for (ArItem arItem : list) {
						if (arItem != null) {
							// Each non-null item is downloaded. Only the downloaded callback does
							// work: it adds the new path to arList unless it is already there.
							Utils.downloadAr(arItem, new Utils.DownloadArBack() {

								@Override
								public void start(int arid) {
								}

								@Override
								public void downloadIng(int progress) {

								}

								@Override
								public void downloaded(String arPath) {
									if (!ApplicationStatic.arList
											.contains(arPath)) {
										ApplicationStatic.arList.add(arPath);
									}
								}
							});
						}
					}
				}
			}
			return 0;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_loading);
		AppUtils.initDevice(this);
		PribeLorApplication.setModeToDebug(false);
		// Becomes the handler for uncaught exceptions in any thread that has none of its own.
		Thread.setDefaultUncaughtExceptionHandler(new MyDefaultUncaughtExceptionHandler());
		// App-wide default transition animations for activities later started or finished through
		// IntentUtil.
		IntentUtil.INTENT_DEFAULT_ENTER_ANIM = R.anim.push_right_in;
		IntentUtil.INTENT_DEFAULT_EXIT_ANIM = R.anim.push_left_out;
		IntentUtil.FINISH_DEFAULT_ENTER_ANIM = R.anim.push_left_in;
		IntentUtil.FINISH_DEFAULT_EXIT_ANIM = R.anim.push_right_out;
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.openActivityDurationTrack(false);
		// Without external storage startup stops here, because the dialog offers only an exit.
		if (!SDCard.ExistSDCard()) {
			dialog(getResources().getString(R.string.not_sd));
		} else if ("message".equals(getIntentToString("flag"))) {
			Intent in = new Intent(this, MainActivity.class);
			in.putExtra("flag", "message");
			Logger.e(" \"message\".equals(getIntentToString(\"flag\")) ");
			startActivity(in);
			finish();
			return;
		} else {
			setAsynchronous(asynchronous);
			init();
			ImageView im = (ImageView) findViewById(R.id.splashAnim);
			anim = (AnimationDrawable) im.getDrawable();
			// The animation starts after 300 ms rather than at once. Message 11 marks the end of
			// the minimum splash time and counts toward state.
			securityHandler.sendEmptyMessageDelayed(10, 300);
			securityHandler.sendEmptyMessageDelayed(11,
					getResources().getInteger(R.integer.load_delayed_time));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Whatever CameraActivity returns is passed on to this activity's caller before the splash
		// closes; the request code is not checked.
		setResult(resultCode, data);
		finish();
	}

	@Override
	protected void handleMessage(int tag, Object params) {
		if (tag == 2) {
			if (params != null) {
				// A non-null result for tag 2 also moves on to task 1.
				startAsyncTask(1);
			}
		} else if (tag == 10) {
			anim.start();
		} else if (tag == 11) {
			synchronized (stateLock) {
				state++;
				safeStart();
			}
		}
	}

	/**
	 * Moves on to task 1 only when no item in the list has state 0.
	 */
	private void checkAr(List<ArItem> list) {
		boolean isDown = false;
		for (ArItem ai : list) {
			if (ai.getState() == 0) {
				isDown = true;
				break;
			}
		}
		if (!isDown) {
			startAsyncTask(1);
		}

	}

	private void safeStart() {
		if (state >= 2) {
			Intent intent = getIntent();
			// Any non-main action is treated as a camera request, and its action, data and extras
			// are copied to the new intent.
			if (intent != null && intent.getAction() != null
					&& !Intent.ACTION_MAIN.equals(intent.getAction())) {
				Intent inte = new Intent(this, CameraActivity.class);
				inte.setAction(intent.getAction());
				if (intent.getData() != null) {
					inte.setData(intent.getData());
				}
				if (intent.getExtras() != null) {
					inte.putExtras(intent.getExtras());
				}
				startActivityForResult(inte, 100);
			} else {
				// A missing tag or no login both lead to LoginActivity; MainActivity opens only
				// when both are present.
				if (TagModel.isExistTag(this)) {
					if (!UserModel.isLogin(this)) {
						intent(LoginActivity.class);
						finish();
					} else {
						intent(MainActivity.class);
						finish();
					}
				} else {
					intent(LoginActivity.class);
					finish();
				}
			}
		}
	}

	private void init() {
		// Task 2 scans the cache and then leads into task 1, while ShareSDK is initialised here.
		startAsyncTask(2);
		MobclickAgent.openActivityDurationTrack(false);
		ShareSDK.initSDK(this);
	}

	public void dialog(String msg) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.interaction);
		dialog.setMessage(msg);
		// The dialog cannot be cancelled, so the only way out is the exit button, which finishes
		// the splash.
		dialog.setCancelable(false);
		dialog.setNegativeButton(R.string.exit_app,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface,
							int which) {

						finish();
					}
				});
		dialog.create().show();

	}
}
