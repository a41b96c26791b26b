/*
 * Shows a tip image over a transparent window and returns RESULT_OK once it is tapped or back is
 * pressed. start passes the image resource id as a long plus a full-screen flag. initData closes
 * at once if either extra is missing, otherwise it decodes the image and shows it. onDestroy then
 * frees the bitmap.
 */
package com.pribelor.magics.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.pribelor.magics.R;
import com.pribelor.magics.base.BaseActivity;
import com.pribelor.magics.utils.BitmapUtils;
import com.dratatec.basic.util.AppUtils;

/**
 * 首页指引Activity
 */
public class FristTipActivity extends BaseActivity{

	private ImageView tipView;
	private Bitmap backgroundBitmap;
	
	public static void start(Activity context, boolean hasStatus,int resId,int requestCode) {
		Intent i = new Intent(context, FristTipActivity.class);
		final Bundle bundle = new Bundle();
		bundle.putBoolean("extra:fullScreen", hasStatus);
		// Stored as a long; initData casts it back to int for decoding.
		bundle.putLong("extra:backroundId", resId);
		i.putExtras(bundle);
		context.startActivityForResult(i, requestCode);
		context.overridePendingTransition(0, 0);
	}
	

	@Override
	protected void initData() {
		Bundle bundle = this.getIntent().getExtras();
		if(bundle == null){
			// Missing extras still close with RESULT_OK, the same result as a normal dismissal.
			close();
			return;
		}
		if(!bundle.containsKey("extra:backroundId") || !bundle.containsKey("extra:fullScreen")){
			close();
			return;
		}
		final long backgroundID = bundle.getLong("extra:backroundId");
		final boolean hashStatus = bundle.getBoolean("extra:fullScreen");
		if (hashStatus) {
			AppUtils.setFullScreen(this);
		}
		backgroundBitmap = BitmapUtils.decodeResource(this, (int)backgroundID);
		tipView.setImageBitmap(backgroundBitmap);
	}
	
	public void close(){
		this.setResult(RESULT_OK);
		finish();
		overridePendingTransition(0, 0);
	}
	
	@Override
	protected void initView() {
		tipView = (ImageView) findViewById(R.id.firstTipView);
		tipView.setOnClickListener(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The transparent window lets the calling screen show around the tip image.
		getWindow().setBackgroundDrawableResource(R.color.transparent);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.frist_tips);
	}
	@Override
	protected void onDestroy() {
		// The image is detached before recycling, so the view never draws a recycled bitmap.
		tipView.setImageBitmap(null);
		if(backgroundBitmap!=null){
			backgroundBitmap.recycle();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back counts as a normal dismissal and also returns RESULT_OK.
			close();
			break;
		default:
			break;
		}
		// Back is consumed; other keys go on to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onViewClick(View v) {
		super.onViewClick(v);
		switch (v.getId()) {
		case R.id.firstTipView:
			close();
			break;
		default:
			break;
		}
	}
}
