/*
 * Edits the current user's display name and avatar. For the avatar, photoNode opens the album with
 * request 1001, and the result is cropped to 200x200 with request 1002. The bitmap is saved to the
 * image cache, and async task 2 uploads it through asyncHandler. handleMessage case 11 then shows
 * the new circular avatar and broadcasts the update, while case 12 reports failure. For the name,
 * nameNode slides the input panel in and sets panelState to 1. Save validates the name and posts
 * JSON through saveCallback. While panelState is 1, the back key and back button close the panel
 * instead of finishing the screen.
 */
package com.pribelor.magics.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.Constant;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.utils.CryptoException;
import com.pribelor.magics.utils.FileNameUtil;
import com.pribelor.magics.utils.StringUtils2;
import com.pribelor.magics.utils.TripleDesCipher;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.BaseActivity;
import com.dratatec.basic.anim.DelayedAnimation;
import com.dratatec.basic.views.anim.ViewAnimator;
import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.http.HttpClient2;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改用户名，修改头像
 * 
 */
public class EditActivity extends BaseActivity {
	
	View userInfoNode;
	View inputNode;
	View clearNameButton;
	View saveButton;
	View whiteMaskView;
	private ImageView photoImage;
	EditText nameInput;
	
	/**
	 * Path of the album image, kept so request 1002 can fall back to it when the crop returns no
	 * bitmap.
	 */
	private String pickedImagePath;
	/**
	 * File written by cacheAndSaveAvatar and decoded again in handleMessage case 11 to show the
	 * new avatar.
	 */
	String cachedImagePath;
	private ImageLoader imageLoader;
	/**
	 * 0 means the user info panel is showing and 1 means the name editor is open; back handling
	 * branches on it.
	 */
	private int panelState=0;

	/**
	 * 保存新头像裁剪的Bitmap
	 * 
	 * @param newPhoto
	 */
	private void cacheAndSaveAvatar(Bitmap newPhoto) {
		// A null bitmap gets an error toast and starts no upload. Otherwise the bitmap is saved
		// first, so cachedImagePath is set before task 2 runs.
		if (newPhoto!=null) {
			cachedImagePath = BitmapUtils.saveBitmapToFile(Constant.IMAGE_CACHE_PATH,newPhoto);
			showSaveMask();
			startAsyncTask(2);
		} else
			showShort(getString(R.string.image_load_error));
	}
	
	private void initViews(){
		setOnClickListener(R.id.nameNode);
		setOnClickListener(R.id.photoNode);
	    saveButton=setOnClickListener(R.id.save);
	    nameInput= (EditText) getView(R.id.name);
	    nameInput.addTextChangedListener(nameWatcher);
	    userInfoNode=getView(R.id.userInfoNode);
	    clearNameButton=setOnClickListener(R.id.clearTextView1);
	    whiteMaskView=getView(R.id.whiteMaskView);
	    inputNode=getView(R.id.inputNode);
		loadUserInfo();
		securityHandler.sendEmptyMessageDelayed(1,500);	
	}
	
	private TextWatcher nameWatcher= new TextWatcher(){

		@Override
		public void afterTextChanged(Editable s) {			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The clear button follows whether the text is empty. The fade helpers do nothing when
			// the button is already in the target state, so each keystroke does not restart the
			// fade.
			if (s.length() > 0){
				//显示clear按钮
				showWithFade(clearNameButton);
			}else{	
				hideWithFade(clearNameButton);	
			}
		}	
	};
	
	final void showSaveMask(){
		View bar=getView(R.id.maskBar);
		bar.setVisibility(View.VISIBLE);
		ViewAnimator.animateAlpha(bar, 0.0f, 1.0f,new DelayedAnimation(120L));
		getView(R.id.progressBar1).setVisibility(View.VISIBLE);
	}
	
	final void hideSaveMask(){
		View bar=getView(R.id.maskBar);
		ViewAnimator.animateAlpha(bar,1.0f, 0.0f, new EditHideViewDelayTask(this,
				120L, bar));
		// The progress bar is hidden at once, while the mask fades out through the animation task.
		getView(R.id.progressBar1).setVisibility(View.GONE);
	}
	
	final void hideNameEditor(){
		// The keyboard is hidden first, and panelState goes back to 0 so the next back press
		// finishes the screen.
		if(AppUtils.isKeyboardShown(EditActivity.this))
			AppUtils.hideKeyboardForBinder(EditActivity.this, nameInput.getWindowToken());
		panelState=0;
		// userInfoNode is made visible before its expand animation starts so that the slide-in can
		// be seen.
		userInfoNode.setVisibility(View.VISIBLE);
		userInfoNode.startAnimation(createExpandAnimation());
	    inputNode.startAnimation(createHideInputAnimation());
	    ViewAnimator.animateAlpha(saveButton, 1.0f, 0.0f, new EditHideButtonTask(this, 200L));
	    ViewAnimator.animateAlpha(whiteMaskView, 1.0f, 0.0f, new EditActivityHideViewTask(this,
				200L));
	}
	
	private void showNameEditor(){
        // Setting panelState to 1 is what routes back presses to hideNameEditor.
        panelState=1;
	    inputNode.setVisibility(View.VISIBLE);
	    inputNode.startAnimation(createShowInputAnimation());
	    userInfoNode.startAnimation(createCollapseAnimation());
	    saveButton.setVisibility(View.VISIBLE);
	    ViewAnimator.animateAlpha(saveButton, 0.0f, 1.0f, new DelayedAnimation(200L));
	    whiteMaskView.setVisibility(View.VISIBLE);
	    ViewAnimator.animateAlpha(whiteMaskView,0.0f, 1.0f,new DelayedAnimation(300L));
	}
	
	private Animation createShowInputAnimation(){
		AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
		// Y moves from -1 to 0 of the view's own height, so the input slides down from one height
		// above while it fades in over 200 ms.
		TranslateAnimation translateanimation= new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,-1,
				Animation.RELATIVE_TO_SELF, 0);
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.setDuration(200L);
		animationSet.addAnimation(translateanimation);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setAnimationListener(new EditActivityAnimEndStartListener(this));
		return animationSet;	
	}
	
	private Animation createHideInputAnimation(){
		AlphaAnimation alphaAnimation = new AlphaAnimation(1f,0f);
		// The reverse of the show animation: the input slides up by its own height while it fades
		// out.
		TranslateAnimation translateanimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF ,
				0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, 
				Animation.RELATIVE_TO_SELF, -1);
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.setDuration(200L);
		animationSet.addAnimation(translateanimation);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setAnimationListener(new EditActivityAnimEndHideBListener(this));
		return animationSet;
	}
	
	private Animation createCollapseAnimation(){
		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
		// The ratio turns inputNode's height into units of userInfoNode's own height. For example,
		// with an input of 120 px and an info node of 240 px the value is 0.5, so the info panel
		// moves down 120 px, exactly the input's height.
		float controlValue=(float)1.0*inputNode.getHeight()/userInfoNode.getHeight();
		TranslateAnimation translate= new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, 
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, 
				Animation.RELATIVE_TO_SELF, controlValue);
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.setDuration(200L);
		animationSet.addAnimation(translate);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setAnimationListener(new EditActivityAnimEndHideAListener(this));
		return animationSet;
	}
	
	private Animation createExpandAnimation(){
		AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
		// Uses the same height ratio as the collapse animation, so the info panel returns from the
		// offset the collapse moved it to.
		float controlValue=(float)1.0*inputNode.getHeight()/userInfoNode.getHeight();
		TranslateAnimation translateanimation= new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,controlValue, 
				Animation.RELATIVE_TO_SELF, 0);
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.setDuration(200L);
		animationSet.addAnimation(translateanimation);
		animationSet.addAnimation(alphaAnimation);
		return animationSet;
	}

	@Override
	protected void handleMessage(int what, Object result) {
		// Case 1 hides the input node, case 11 means the avatar upload succeeded and case 12 means
		// it failed.
		switch (what) {
		case 1:
			inputNode.setVisibility(View.GONE);
			break;
		case 11:
			BitmapUtils bl = new BitmapUtils();
			// The cached file is decoded again and made circular before it is shown, so the screen
			// shows the image that was uploaded.
			Bitmap circularBitmap=bl.makeCircular(bl.decodeFileFixed(cachedImagePath,-1));
			photoImage.setImageBitmap(circularBitmap);
			//发送广播通知用户信息已更新
			sendBroadcast(new Intent("MESSAGE:USER_INFO_UPDATE_SUCCESS_ACTION"));
			showShort("保存成功");
			hideSaveMask();
			break;
		case 12:
			showShort("保存失败！");
			hideSaveMask();
		default:
			break;
		}
	}

	/**
	 * 显示用户信息
	 */
	final void loadUserInfo() {
		// The image is loaded under the key fileName_userId from the user's icon URL, with a
		// target width of 79 dp converted to pixels.
		UserInfoBean user = PribeLorApplication.getUser(this);
		setText(R.id.username, user.getUserName());
		photoImage = (ImageView) getView(R.id.photoImage);
		String fileName = FileNameUtil.getFileName(user
				.getUserIcon());
		EditBitmapLoader bitmapLoader = new EditBitmapLoader(this,fileName + "_"
				+ user.getId(), user.getUserIcon(), photoImage, fileName, 0);
		imageLoader.load(bitmapLoader.setWidth((int) AppUtils.dipToPx(EditActivity.this, 79.0F)));
	}
	
	/**
	 * AlphaAnimation 动画显示View
	 * @param v
	 */
	final void showWithFade(View v){
		// Does nothing if the view is already visible, so it never fades in twice.
		if(v.getVisibility()!=View.VISIBLE){
		   v.setVisibility(View.VISIBLE);
		   ViewAnimator.animateAlpha(v, 0.0f, 1.0f,new DelayedAnimation(150L));
		}
	}
	
	/**
	 * AlphaAnimation 动画隐藏View
	 * @param v
	 */
	private void hideWithFade(View v){
		// Only a visible view is faded out; the view passed to EditHideViewTask is acted on after
		// the fade.
		if(v.getVisibility()==View.VISIBLE){
		   ViewAnimator.animateAlpha(v,1.0f, 0.0f,new EditHideViewTask(this, 150L, v));
		}	
	}
	
	/**
	 * Asks for any openable image; the chosen image comes back in onActivityResult with request
	 * code 1001. If the intent cannot be started, the user gets a toast instead of a crash.
	 */
	private void openAlbum() {
		try {
			Intent intentPhoto = new Intent(
					Intent.ACTION_GET_CONTENT);
			intentPhoto.addCategory(Intent.CATEGORY_OPENABLE);
			intentPhoto.setType("image/*");// 设置文件类型
			startActivityForResult(intentPhoto, 1001);
		} catch (Exception e) {
			showShort(getString(R.string.open_album_error_text));
			e.printStackTrace();
		}
	}
   
	/**提交保存用户名*/
	private void submitUserName(){
		// The checks run in order: invalid or empty text, the two blocked words, then a name equal
		// to the current one. The first check that fails shows a toast, and no request is sent.
		String username=nameInput.getText().toString();
		if(!StringUtils2.isValidText(username) || username.length()<1){
			showShort("用户名不能有特殊字符\n且不能少于1个字符！");
			return;
		}else if(username.contains("哈图") || username.contains("pribelor")){
			showShort("包含敏感词语，不允许使用！");
			return;
		}else if(username.equals(PribeLorApplication.getCurrentUser().getUserName())){
			showShort("与当前使用的用户名相同！");
			return;
		}
		if(AppUtils.isKeyboardShown(EditActivity.this))
			AppUtils.hideKeyboardForBinder(EditActivity.this, nameInput.getWindowToken());
		Map<String,String> params= new HashMap<String,String>();
		UserInfoBean user = PribeLorApplication.getUser(this);
		params.put("name", username);
		try {
			// The user's stored password is encrypted and sent with the name. If encryption
			// throws, passwd is left out but the request is still sent.
			params.put("passwd", TripleDesCipher.encrypt(user.getPassword()));
		} catch (CryptoException e) {
			e.printStackTrace();
		}
		params.put("access_token", user.getAccessToken());
		HttpClient2.requestWithJson(this, ServiceCodes.getUserEditCode(),AppUtils.getGson().toJson(params),saveCallback);	
	}
	
	private HttpCallback saveCallback= new EditActivitySaveUserTask(this);
	
	private AsyncCallback asyncHandler = new EditActivityUploadAvatarTask(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1001为相册选图，1002为裁剪结果
		if (resultCode == RESULT_OK && requestCode==1001) {
			if(data!=null) {
			   // The file path is stored before the crop starts because request 1002 may need it
			   // as a fallback.
			   pickedImagePath=AppUtils.getFilePath(this, data.getData());// 相册图片缩放，截取中间
			   AppUtils.cropImage(this, data.getData(), 200,200,1002);
			}else {
				showShort(getString(R.string.image_load_error));
			}
		} else if (requestCode ==1002) {
			Bitmap photo;
			// The crop result is read from the "data" extra first, then the "filePath" extra. If
			// the crop was cancelled or returned no extras, the picked file is centre-cropped to
			// 200 instead.
			if(resultCode == RESULT_OK && data !=null && data.getExtras() !=null) {
				photo = data.getExtras().getParcelable("data");
				if (photo ==null)
					photo = data.getExtras().getParcelable("filePath");
			} else {
				BitmapUtils bl = new BitmapUtils();
			    photo=bl.decodeCenterCrop(pickedImagePath,200);
			}
			cacheAndSaveAvatar(photo);
		}
		// super is called for every request code, including ones this method ignores.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
		// The loader must exist before initViews, because initViews calls loadUserInfo, which uses
		// it. setAsynchronous registers the handler that task 2 relies on.
		imageLoader = new ImageLoader(this, 1);
		startClickSleepTime(500);
		setAsynchronous(asyncHandler);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (AppUtils.isKeyboardShown(this))
			AppUtils.hideKeyboardForBinder(this, nameInput.getWindowToken());
		// The image loader is released only if it was created.
		if(imageLoader != null)
			imageLoader.release();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// While the name editor is open, back closes it instead of leaving the screen.
			if(panelState==1)
				hideNameEditor();
			else
				finishAnim();
			isConsumed = true;
		} else {
			isConsumed = super.onKeyDown(keyCode, event);
		}
		return isConsumed;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			if(panelState==1)
				hideNameEditor();
			else
				finishAnim();
			break;
		case R.id.photoNode:
			openAlbum();
			break;
		case R.id.nameNode:
			showNameEditor();
			break;
		case R.id.clearTextView1:
			// Clearing the text triggers nameWatcher, which fades the clear button out.
			nameInput.setText("");
			break;
		case R.id.save:
			submitUserName();
			break;
		}
	}
}
