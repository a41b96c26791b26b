/*
 * Takes a camera photo into a fixed file, shows it, and splits typed recipients into a list.
 * takePhoto hands the camera that path, and onActivityResult reads the image back from the file. A
 * photo wider than 720 pixels is shrunk and overwritten in place first. The release button reads
 * the recipients only after a photo has loaded.
 */
package com.pribelor.magics.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.pribelor.magics.R;
import com.dratatec.basic.BasicActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SendPostActivity extends BasicActivity{
	/**
	 * 缓存相机拍摄照片的路径  
	 */
	private String imagePath = com.pribelor.magics.utils.FileNameUtil.ROOT_PATH + "/aaa.jpg";
	/**
	 * 相机拍摄回调标志
	 */
	private final int requestCode = 11111;
	/**
	 * 要发送的用户列表
	 */
	private List<String> toUsers;

	/**
	 * 拍摄的相关控件 
	 */
	private ImageView imageView;
	private EditText toUserInput;
	private boolean hasPhoto = false;

	private void initViews() {
		this.imageView = (ImageView) findViewById(R.id.image_view);
		this.toUserInput = (EditText) findViewById(R.id.to_user);
		setOnClickListener(R.id.btn_camera);
		setOnClickListener(R.id.btn_release);
	}

	
	/**
	 * EXTRA_OUTPUT makes the camera write the full image to the path, so the returned intent's
	 * data is not read.
	 */
	public void takePhoto(String path) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 11111 matches the requestCode field used by takePhoto.
		if(requestCode == 11111){
			if(resultCode == RESULT_OK){
				Bitmap bitmap = BitmapFactory.decodeFile(this.imagePath);
				//如果文件解码为空，提示失败
				if(bitmap==null){
					showShort("图片加载失败");
				} else {
					//如果图片宽度大于720 缩小
					if (bitmap.getWidth()>720) {
						Bitmap bm = com.dratatec.basic.image.BitmapUtils
								.decodeScaledToArea(imagePath, 720*720, Bitmap.Config.ARGB_8888);
						File srcFile = new File(imagePath);
						com.pribelor.magics.utils.FileNameUtil.saveBitmapToFile(bm, srcFile);
					}
					bitmap = BitmapFactory.decodeFile(this.imagePath);
					// hasPhoto is set only after a successful decode, which is what the release
					// button checks.
					hasPhoto=true;
					this.imageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {		
		case R.id.btn_camera://拍照
			takePhoto(imagePath);
			break;
		case R.id.btn_release://发表
			if (!hasPhoto) {
				showShort("请先拍照");
				return;
			}
			// Splits on commas after trimming, so "a,b" gives two entries. Empty input yields a
			// single empty string, and the list is rebuilt on every tap.
			String users=toUserInput.getText().toString().trim();
			String array[] =users.split(",");
			toUsers = new ArrayList<String>();
			for(int i=0; i<array.length;i++){   
				toUsers.add(array[i]);
			}  
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_post);
		this.initViews();
	}

	@Override
	public void onPause() {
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

}
