/*
 * Shows a bottom sheet that lets the user take a photo or pick one from the album, optionally
 * crops it, and hands the final path back to the caller as the "data" extra with RESULT_OK. The
 * three start overloads pack crop settings into extras, which readExtras loads in initData. A
 * click launches the camera (request 2449) or AlbumChooseActivity (request 9), and
 * onActivityResult either finishes at once or starts a crop step whose own reply (2453 or 10) ends
 * the flow. filePath holds the picked image and croppedPath the cropped one; cropEnabled decides
 * which of the two is returned.
 */
package com.pribelor.magics.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;

import com.pribelor.magics.R;
import com.pribelor.magics.base.BaseActivity;
import com.pribelor.magics.utils.ImageHelper;
import com.dratatec.basic.util.AppUtils;

import java.io.File;

/**
 * 文件选择器
 * 在任何适合的情况下均可以复用此Activity
 */
public class FileChooseActivity extends BaseActivity implements OnClickListener {

	/**
	 * True until the first window focus, so the slide-up animation plays only once.
	 */
	private boolean animationPending = true;
	View bottomLayout;

	private boolean cropEnabled = false;
	private int cropWidth;
	private int cropHeight;
	/**
	 * Type 1 crops through the system crop helpers and type 2 through CustomCropImageActivity;
	 * with cropping on, any other value starts no crop and leaves the sheet open.
	 */
	private int cropType = 1;

	private ImageHelper imageHelper;

	private String filePath;
	private String croppedPath;
	private int handlerType;

	public FileChooseActivity() {
		// The action passed here is the same one receiver checks, so this broadcast closes the
		// sheet.
		super("broadcase:modify_emoji_face");
	}
	
	/**
	 * @param isCrop 是否需要进行图片裁剪
	 */
	public static void start(Activity activity, int requestCode, Boolean isCrop,int cropWidth,int cropHeight,int cropType,int handlerType){
		Intent intent = new Intent(activity, FileChooseActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("extra:isCrop", isCrop);
		bundle.putInt("extra:crop_height", cropHeight);
		bundle.putInt("extra:crop_width", cropWidth);
		bundle.putInt("extra:crop_type", cropType);
		bundle.putInt("extra:handler_type", handlerType);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.share_enter_anim, 0);
	}

	public static void start(Activity activity, int requestCode, boolean isCrop) {
		// A crop size of 0 is replaced by 120 in readExtras, so this overload crops to 120×120
		// with type 1 and handler type -1.
		start(activity, requestCode, isCrop,0,0,1,-1);
	}

	public static void start(Activity activity,boolean isCrop,int cropType,int handlerType) {
		// A negative request code in startActivityForResult means no result is delivered, so a
		// caller using this overload never gets the picked path back.
		start(activity, -1, isCrop, 0, 0, cropType,handlerType);
	}

	private void readExtras(Bundle bundle) {
		// Missing keys fall back to no crop, 120×120 and type 1; handler type falls back to 0,
		// because getInt without a default returns 0. Zero sizes, as sent by the short overloads,
		// are also replaced by 120, so both sizes end up positive.
		cropEnabled = bundle.getBoolean("extra:isCrop", false);
		cropHeight = bundle.getInt("extra:crop_height", 120);
		cropWidth = bundle.getInt("extra:crop_width", 120);
		cropType = bundle.getInt("extra:crop_type", 1);
		handlerType = bundle.getInt("extra:handler_type");
		// 尺寸为0时使用默认值120
		if(cropHeight==0) cropHeight =120;
		if(cropWidth == 0) cropWidth = 120;
	}

	private void finishWithResult(boolean finishWithResult){
		// Passing false only finishes, so the caller sees the default cancelled result and no
		// path.
		if(finishWithResult){
			Intent intent = new Intent();
			// Example: with cropping on, a custom crop sets croppedPath in case 10 and that path
			// is returned; with cropping off, the picked filePath is returned.
			final String result = cropEnabled?croppedPath:filePath;
			intent.putExtra("data", result);
			setResult(RESULT_OK, intent);
		}
		finish();
		overridePendingTransition(0, R.anim.share_exit_anim);
	}

	@Override
	protected void initData() {
		imageHelper = new ImageHelper(FileChooseActivity.this);
		Bundle bundle = getIntent().getExtras();
		// Without extras the field defaults stay in place: no crop, type 1, sizes 0.
		if (bundle!=null)readExtras(bundle);
	}

	@Override
	protected void initView() {
		View shadowView = findViewById(R.id.shadow_ll);
		bottomLayout = findViewById(R.id.bottom_ll);
		// 监听控件
		findViewById(R.id.cancel_tv).setOnClickListener(this);
		findViewById(R.id.photo_tv).setOnClickListener(this);
		findViewById(R.id.album_tv).setOnClickListener(this);
		shadowView.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera, album or crop step leaves the sheet open, so the user can choose
		// again.
		if (resultCode != RESULT_OK){
			return;
		}
		switch (requestCode) {
			// 图片选择成功后的返回
			case 9:
				final String fileName = data.getStringExtra("data");
				// filePath is set before cropping starts, so the uncropped path is kept even when
				// the crop result is returned.
				filePath = fileName;
				if(cropEnabled){
					switch (cropType){
						case 1:
							Uri uri = Uri.fromFile(new File(filePath));
							// The system crop replies with request 2453, which is handled below.
							AppUtils.cropImage(this, uri, cropWidth, cropHeight, 2453);
							break;
						case 2:
							// The custom crop replies with request 10, which reads the path from
							// "data".
							CustomCropImageActivity.launch(this, fileName, 10,handlerType);
							break;
					}
				}else{
					finishWithResult(true);
				}
				break;
			// 调用系统相机后的返回
			case 2449:
				// The camera reply carries no path of its own; imageHelper resolves the captured
				// file.
				String path = imageHelper.getImagePath(requestCode, resultCode, data);
				filePath = path;
				if(cropEnabled){
					switch (cropType){
						case 1:
							imageHelper.cropImage(requestCode, resultCode, data, cropWidth, cropHeight);
							break;
						case 2:
							// Custom crops started from the camera reply on 2453, not 10, so their
							// path is read through imageHelper.getImagePath, the same way as a
							// system crop.
							CustomCropImageActivity.launch(this, path, 2453,handlerType);
							break;
					}
				}else{
					finishWithResult(true);
				}
				break;
			// 以"data"返回图片路径的结果
			case 2450:
				String selectedPath = data.getStringExtra("data");
				// Unlike the other two sources, filePath is set only when cropping is off.
				if(cropEnabled){
					switch (cropType){
						case 1:
							imageHelper.cropImage(requestCode, resultCode, data, cropWidth, cropHeight);
							break;
						case 2:
							CustomCropImageActivity.launch(this, selectedPath, 2453,handlerType);
							break;
					}
				}else{
					filePath = selectedPath;
					finishWithResult(true);
				}
				break;
			// 裁剪完成后的返回
			case 2453:
				// Every crop routed through request 2453 ends here.
				croppedPath = imageHelper.getImagePath(requestCode, resultCode, data);
				finishWithResult(true);
				break;
			// 自定义裁剪完成后的返回
			case 10:
				croppedPath = data.getStringExtra("data");
				finishWithResult(true);
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.photo_tv:
			imageHelper.takePhoto(2449);
			break;
		case R.id.album_tv:
			Intent intent = new Intent(this, AlbumChooseActivity.class);
			startActivityForResult(intent, 9);
			overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
			break;
		case R.id.cancel_tv:
		case R.id.shadow_ll:
			// Cancel and a tap on the shaded area both close without a result.
			finishWithResult(false);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation with a saved camera path, returns it right away as both filePath and
		// croppedPath. This works whether cropping was on or off.
		if(savedInstanceState!=null){
			// onSaveInstanceState does not save the crop type or handler type, so after recreation
			// readExtras gives type 1 and handler 0.
			readExtras(savedInstanceState);
			filePath = croppedPath = savedInstanceState.getString("cache:saveFilePath");
			if(filePath!=null) finishWithResult(true);//重建页面时返回照片
		}
		getWindow().setBackgroundDrawableResource(R.color.transparent);
		this.setContentView(R.layout.file_choose);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back closes without a result and is consumed; other keys return false without
			// reaching the base handling.
			finishWithResult(false);
			return true;
		default:
			break;
		}
		return false;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("extra:isCrop", cropEnabled);
		// A size is written only when non-zero; readExtras puts back 120 for any missing size.
		if(cropWidth!=0){
			outState.putInt("extra:crop_width", cropWidth);
		}
		if(cropHeight!=0){
			outState.putInt("extra:crop_height", cropHeight);
		}
		// This is the path onCreate returns on recreation, so a photo taken while the activity was
		// destroyed still reaches the caller.
		outState.putString("cache:saveFilePath", imageHelper.saveFilePath);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (animationPending) {
			// Starts the panel one full panel height below its place and slides it up over 300 ms.
			// The height is read here because a view has no height until layout, which comes
			// before the first focus. setFillAfter keeps the panel at its end position.
			TranslateAnimation upAnim = new TranslateAnimation(0, 0, bottomLayout.getHeight(), 0);
			upAnim.setFillAfter(true);
			upAnim.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					
				}
			});
			upAnim.setDuration(300);
			bottomLayout.startAnimation(upAnim);
			animationPending = false;
		}
		
	}
	
	@Override
	protected synchronized void receiver(Context context, Intent intent) {
		super.receiver(context, intent);
		String action = intent.getAction();
		if ("broadcase:modify_emoji_face".equals(action)) {
			finishWithResult(false);
		}
	}
}
