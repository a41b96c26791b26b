/*
 * Lets the signed-in user change nickname, password, gender and avatar in two steps. On the first
 * layer of ProfileEditView, submitLogin checks the nickname and new password, then shows the
 * second layer. There the same button calls saveProfile, which hands the fields as JSON to async
 * task 3 with the password encrypted. handleMessage reacts to codes 11 to 13. The avatar is picked
 * through a system chooser and a crop step, then cached and shown as a circle.
 */
package com.pribelor.magics.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.Constant;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.utils.CryptoException;
import com.pribelor.magics.utils.StringUtils2;
import com.pribelor.magics.utils.TripleDesCipher;
import com.pribelor.magics.view.ProfileEditView;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.BaseActivity;
import com.dratatec.basic.anim.DelayedAnimation;
import com.dratatec.basic.views.anim.ViewAnimator;
import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class ProfileEditorActivity extends BaseActivity {

	// 可以编辑的用户名
	EditText usernameEdit;
	// 文本编辑框：密码编辑框
	EditText passwordEdit;
	// 提交按钮
	private View loginButton;
	// 编辑用户名 清除按钮
	View clearUsernameButton;
	// 编辑密码 清除按钮
	View clearPasswordButton;
	// 用户编辑器
	private ProfileEditView profileEditView;
	// 用户头像
	private ImageView photoImage;
	// 头像路径
	String avatarPath;
	// 临时图像
	private String tempImagePath;
	// 保存编辑的信息重试次数
	private int retryCount = 0;
	// 输入框事件
	private TextWatcher textWatcher = new ProfileEditorTextWatcher(this);
	// Edit Text获取焦点事件
	private View.OnFocusChangeListener focusListener = new ProfileFocusListener(this);
	// 保存资料异步回调
	private AsyncCallback saveCallback = new ProfileSubmitTask(this);

	/**
	 * 初始化视图*
	 */
	private void initViews() {
		// Both edit fields share one text watcher and one focus listener, so those handlers serve
		// either field.
		profileEditView = (ProfileEditView) getView(R.id.profileEditView);
		usernameEdit = (EditText) getView(R.id.username);
		passwordEdit = (EditText) getView(R.id.password);
		usernameEdit.addTextChangedListener(textWatcher);
		passwordEdit.addTextChangedListener(textWatcher);
		usernameEdit.setOnFocusChangeListener(focusListener);
		passwordEdit.setOnFocusChangeListener(focusListener);
		// 清除按钮
		clearUsernameButton = setOnClickListener(R.id.clearTextView1);
		clearPasswordButton = setOnClickListener(R.id.clearTextView2);
		loginButton = setOnClickListener(R.id.loginBtn);
		// 头像
		photoImage = (ImageView) setOnClickListener(R.id.photoImage);
		// 接管事件
		setOnClickListener(R.id.maskBar);

		UserInfoBean user = PribeLorApplication.getUser(this);
		if (user != null) {
			usernameEdit.setText(user.getUserName());
			usernameEdit.setSelection(usernameEdit.getText().length());
			// The button's starting state comes from the loaded name (at least 2 chars) and the
			// password field (at least 3). This check runs before the password field is cleared
			// below.
			if (usernameEdit.getText().length() >= 2
					&& passwordEdit.getText().length() >= 3) {
				setLoginEnabled(true);
			} else {
				setLoginEnabled(false);
			}
			// 清除密码信息
			passwordEdit.setText("");
		}
	}

	/**
	 * 显示头像 *
	 */
	private void showAvatar(Bitmap bitmap) {
		if (bitmap != null) {
			Bitmap temp;
			// The bitmap is written to the image cache and its path kept in avatarPath; only a
			// circular copy is displayed.
			avatarPath = BitmapUtils.saveBitmapToFile(Constant.IMAGE_CACHE_PATH,
					bitmap);
			BitmapUtils tools = new BitmapUtils();
			temp = tools.makeCircular(bitmap);
			photoImage.setImageBitmap(temp);
		} else {
			showShort(getString(R.string.image_load_error));
		}
	}

	/**
	 * 渐隐的动画 *
	 */
	void fadeOutView(final View view) {
		// A view that is not VISIBLE is left alone; a visible one is animated from alpha 1 to 0
		// with ProfileHideTask.
		if (view.getVisibility() == View.VISIBLE) {
			ViewAnimator.animateAlpha(
					view,
					1f,
					0,
					new ProfileHideTask(this, 150,
							view));
		}
	}

	/**
	 * 设置注册是否激活 *
	 */
	void setLoginEnabled(boolean enabled) {
		// The state and background change only when they differ from the button's current enabled
		// state, so repeated calls do nothing.
		if (enabled) {
			if (!loginButton.isEnabled()) {
				loginButton.setEnabled(true);
				// 下一步按钮的背景
				loginButton
						.setBackgroundResource(R.drawable.fast_register_button_bg);
			}
		} else {
			if (loginButton.isEnabled()) {
				loginButton.setEnabled(false);
				// 禁用的下一步按钮背景
				loginButton
						.setBackgroundResource(R.drawable.login_button_gray_bg);
			}
		}
	}

	/**
	 * 选择要使用的图片 *
	 */
	private void pickImage() {
		try {
			// Request code 1001 identifies the picker result in onActivityResult; if the chooser
			// cannot start, an error toast is shown.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(intent, 1001);
		} catch (Exception e) {
			showShort(getString(R.string.open_camera_error_text));
			e.printStackTrace();
		}
	}

	/**
	 * 视图渐显 *
	 */
	final void fadeInView(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
			ViewAnimator.animateAlpha(view, 0, 1f, new DelayedAnimation(
					150));
		}
	}

	/**
	 * 回到上一层 *
	 */
	private void backToPreviousLayer() {
		profileEditView.hideLayer();
	}

	/**
	 * 提交编辑*
	 */
	private void submitLogin() {
		// Layer 0 validates and advances to the next layer; any other layer saves.
		if (profileEditView.getNowLayer() == 0) {
			UserInfoBean user = PribeLorApplication.getUser(this);
			String updateName = usernameEdit.getText().toString();
			String password = passwordEdit.getText().toString();
			// 验证昵称
			if (StringUtils2.isValidText(updateName)
					&& updateName.length() >= 1) {
				// Names containing either listed word are refused with a sensitive-word toast.
				if (updateName.contains("示例")
						|| updateName.contains("samplebrand")) {
					this.showShort("包含敏感词语，不允许使用！");
				} else {
					// 是否是合法密码
					boolean b = StringUtils2
							.isAlphanumericLength(password);
					if (!b) {
						// 密码错误
						showShort("密码不能有特殊字符\n且至少需要3位数组成！");
					} else {
						// A password equal to the stored one is rejected. The field is cleared and
						// refocused, and the keyboard is raised so a new one can be typed.
						if (user.getPassword().equals(passwordEdit.getText().toString())) {
							passwordEdit.setText("");
							passwordEdit.requestFocus();
							showShort("请输入新的密码！");
							if (!AppUtils.isKeyboardShown(this)) {
								AppUtils.showKeyboard(this,
										passwordEdit);
							}
						} else {
							// 隐藏键盘
							if (AppUtils.isKeyboardShown(this)) {
								AppUtils.hideKeyboard((Context) this);
							}
							// All checks passed: the keyboard is hidden if shown, and the second
							// layer appears.
							profileEditView.showLayer();
						}
					}
				}
			} else {
				showShort("用户名不能有特殊字符\n且不能少于1个字符！");
			}
		} else {

			saveProfile();

		}
	}
	
	/**
	 * 保存编辑过的信息 *
	 */
	private void saveProfile() {
		UserInfoBean user;
		String nickName;
		String password;
		RadioGroup group;
		String sexValue;
		// 昵称
		nickName = usernameEdit.getText().toString();
		// 保存最后编辑的密码
		password = passwordEdit.getText().toString();
		// 性别
		group = (RadioGroup) getView(R.id.sexGroup);
		// sex1 checked gives "0"; any other choice, including none (id -1), gives "1".
		sexValue = group.getCheckedRadioButtonId() == R.id.sex1 ? "0" : "1";
		user = PribeLorApplication.getUser(this);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("name", nickName);
		// The password is sent encrypted under the key passwd; the name and gender are sent as
		// typed.
		try {
			params.put("passwd",
					TripleDesCipher.encrypt(password));
		} catch (CryptoException e) {
			e.printStackTrace();
		}
		params.put("gender", sexValue);
		params.put("access_token", user.getAccessToken());

		// 显示遮罩布局
		getView(R.id.maskBar).setVisibility(View.VISIBLE);
		// The mask and progress bar stay up until code 11 hides them or code 12 finishes the
		// activity.
		getView(R.id.progressBar1).setVisibility(View.VISIBLE);
		// All parameters go to async task 3 as one JSON string.
		startAsyncTask(3, AppUtils.getGson()
				.toJson(params));
	}

	@Override
	protected void handleMessage(int what, Object obj) {
		if (what == 12) {
			// On success, the cached user's password is stored under "pwd" in the temporary
			// user-info prefs file. Open LoginActivity instances are closed and the home screen is
			// opened.
			this.saveToSharedPreferences("CACHE_TEMPORARY_USER_INFO_CACHE_FILE",
					"pwd",
					PribeLorApplication.getCachedUser().getPassword());
			showShort("保存成功");
			// 跳转到主界面
			AppUtils.finishActivities(LoginActivity.class);
			intent(HomeActivity3.class);
			finish();
		} else if (what == 11) {
			showShort("保存失败，请重试！");
			getView(R.id.maskBar).setVisibility(View.GONE);
			getView(R.id.progressBar1).setVisibility(View.GONE);
		} else if (what == 13) {
			// retryCount starts at 0, so the first code 13 raises it to 1 and saves again. A
			// second code 13 becomes failure code 11.
			if (retryCount <= 0) {
				retryCount++;
				saveProfile();
			} else {
				securityHandler.sendEmptyMessage(11);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK
				&& requestCode == 1001) {
			if (data != null) {
				// 获得图片的路径
				tempImagePath = AppUtils.getFilePath(this, data.getData());
				// Asks for a 200 by 200 crop whose result comes back under request code 1002.
				AppUtils.cropImage(this, data.getData(),
						200,
						200,
						1002);
			} else {
				showShort(getString(R.string.image_load_error));
			}
		} else if (requestCode == 1002) {
			Bitmap bitmap;
			// The crop result is read from the "data" extra, then from "filePath". When the crop
			// fails or returns no extras, the picked file is decoded with a 200 centre crop. This
			// branch runs for any result code.
			if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
				bitmap = (Bitmap) data.getExtras().getParcelable("data");
				if (bitmap == null) {
					bitmap = (Bitmap) data.getExtras().getParcelable("filePath");
				}
			} else {
				BitmapUtils bh = new BitmapUtils();
				bitmap = bh.decodeCenterCrop(tempImagePath, 200);
			}
			// showAvatar shows an image-load error toast when every source gave a null bitmap.
			showAvatar(bitmap);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_editor);
		startClickSleepTime(500); // 设置快速点击间隔 毫秒
		setAsynchronous(saveCallback);
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finishAnim();
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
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
		MobclickAgent.onPageStart(this.getClass().getSimpleName()); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			// Back on the second layer returns to the first; on the first layer it leaves the
			// screen.
			if (profileEditView.getNowLayer() == 1) {
				backToPreviousLayer();
			} else {
				finishAnim();
			}
			break;
		case R.id.photoImage: // 选择头像
			pickImage();
			break;
		case R.id.clearTextView1:
			usernameEdit.setText("");
			break;
		case R.id.clearTextView2:
			passwordEdit.setText("");
			break;
		case R.id.loginBtn: // 提交
			submitLogin();
			break;
		}
	}
}
