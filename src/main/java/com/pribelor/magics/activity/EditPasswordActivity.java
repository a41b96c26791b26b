/*
 * Changes the user's password. The activity is the TextWatcher for both password fields. The
 * watcher and focusListener show a clear button for the field being edited and show save only when
 * both fields hold at least 3 characters. Save checks the old password against the one stored for
 * the current user and validates the new one. It then sends the encrypted new password and access
 * token as a UTF-8 JSON entity to HttpUtil.editUrl, and passwordCallback handles the reply.
 */
package com.pribelor.magics.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.net.HttpUtil;
import com.pribelor.magics.utils.StringUtils2;
import com.pribelor.magics.utils.TripleDesCipher;
import com.dratatec.basic.BaseActivity;
import com.dratatec.basic.anim.DelayedAnimation;
import com.dratatec.basic.views.anim.ViewAnimator;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.http.HttpClient2;
import com.dratatec.basic.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/*
 * 输入旧密码、新密码
 * 输入文本时显示对应文本框右侧的清除按钮
 * 两个文本框都不少于3位时才显示“保存”按钮
 * 点击返回按钮时隐藏键盘，关闭Activity
 */
public class EditPasswordActivity extends BaseActivity implements TextWatcher {
	EditText oldPasswordEdit;
	EditText newPasswordEdit;
	View clearOldButton;
	View clearNewButton;
	View saveButton;	
	
	private HttpCallback passwordCallback= new EditPasswordChangeTask(this);

	private void initViews() {		
	    saveButton=setOnClickListener(R.id.save);
	    oldPasswordEdit=(EditText) getView(R.id.oldPassword);
	    newPasswordEdit=(EditText) getView(R.id.newPassword);
	    oldPasswordEdit.addTextChangedListener(this);
	    newPasswordEdit.addTextChangedListener(this);
	    //设置焦点切换监听
	    oldPasswordEdit.setOnFocusChangeListener(focusListener);
	    newPasswordEdit.setOnFocusChangeListener(focusListener);
	    clearOldButton=setOnClickListener(R.id.clearTextView1);
	    clearNewButton=setOnClickListener(R.id.clearTextView2);
	}

	/* 焦点变化时控制 clear 按钮：
     * 有焦点且有文本时显示”x”，否则隐藏。
     */
	private View.OnFocusChangeListener focusListener= new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean focused) {
			switch (v.getId()) {
			case R.id.oldPassword:
				if (focused && oldPasswordEdit.getText().length()>0) 
					showWithFade(clearOldButton);
				else
					hideWithFade(clearOldButton);				
				break;
			case R.id.newPassword:
				if (focused && newPasswordEdit.getText().length()>0) 
					showWithFade(clearNewButton);
				else
					hideWithFade(clearNewButton);
			}
		}
	};

	/**AlphaAnimation 动画隐藏View*/
	final void hideWithFade(View v){
		if(v.getVisibility()==View.VISIBLE){
		   ViewAnimator.animateAlpha(v,1.0f,0.0f,new EditPasswordViewHideTask(this,150L, v));
		}	
	}
	
	/**AlphaAnimation 动画显示View*/
	final void showWithFade(View v){
		if(v.getVisibility()!=View.VISIBLE){
		   v.setVisibility(View.VISIBLE);
		   ViewAnimator.animateAlpha(v,0.0f,1.0f,new DelayedAnimation(150L));
		}
	}
	
	/**
	 * 提交保存修改密码
	 */
	private void submitNewPassword() {
		String oldUserPassword=PribeLorApplication.getCurrentUser().getPassword();
		// When no password is stored, the match check is skipped and any old password passes to
		// the length checks. For example, stored "abc" and entered "abd" gives the
		// wrong-old-password toast.
		if(oldUserPassword ==null || oldUserPassword.equals(oldPasswordEdit.getText().toString())){
		  // Each check shows a toast and returns on the first failure, so no request is sent
		  // unless all of them pass.
		  if(oldPasswordEdit.getText().length()<3){
			showShort("请输入旧密码！");
			return;
		  }
		  if(newPasswordEdit.getText().length()<3){
			showShort("请输入新密码！");
			return;
		  }else if(!StringUtils2.isAlphanumericLength(newPasswordEdit.getText().toString())){
			showShort("密码不能有特殊字符\n且至少需要3位数组成！");
			return;
		  }else if(oldPasswordEdit.getText().toString().equals(newPasswordEdit.getText().toString())){
					showShort("新密码不能与旧密码相同！");
					return;
		   }			
		}else{
			showShort("旧密码输入错误！");
			return;
		}
		if(AppUtils.isKeyboardShown(this))
			AppUtils.hideKeyboardForBinder(this,
				oldPasswordEdit.hasFocus() ? oldPasswordEdit.getWindowToken() : newPasswordEdit.getWindowToken());
		UserInfoBean user=PribeLorApplication.getUser(this);
		Map<String,String> params= new HashMap<String,String>();
        try {
			params.put("passwd", TripleDesCipher.encrypt(newPasswordEdit.getText().toString()));
			params.put("access_token", user.getAccessToken());
			// Both the encryption and the StringEntity constructor can throw. Either failure is
			// caught here and reported with a toast, and no request is made.
			HttpClient2.requestWithEntity(this,HttpUtil.editUrl, passwordCallback,new StringEntity(AppUtils.getGson().toJson(params),"UTF-8"));
		} catch (Exception e) {
			showShort("密码修改失败，请刷新界面后重试！");
			e.printStackTrace();
		}
        
	}

	@Override
	public void afterTextChanged(Editable s) {	
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_password);
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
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
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Both fields share this callback, so focus decides which clear button to show. Emptying
		// either field hides both clear buttons.
		if (s.length() > 0){
			//显示清除按钮
			if(oldPasswordEdit.hasFocus())
				showWithFade(clearOldButton);
			else
				showWithFade(clearNewButton);
		}else{	
			hideWithFade(clearOldButton);
			hideWithFade(clearNewButton);
		}
		/*
		 * 两框都>=3时才显示”保存“按钮
		 * 当”保存“按钮显示时，任一框少于3位则隐藏”保存“按钮
		 */
		if (saveButton.getVisibility()==View.VISIBLE) {
			if (oldPasswordEdit.getText().length() < 3 || 
					newPasswordEdit.getText().length() < 3) 
				ViewAnimator.animateAlpha(saveButton,1.0f,0.0f,new EditPasswordHideViewTask(this,120L));
			
		} else if (oldPasswordEdit.getText().length() >=3 && 
				newPasswordEdit.getText().length() >= 3) {		
			saveButton.setVisibility(View.VISIBLE);
			ViewAnimator.animateAlpha(saveButton, 0.0f, 1.0f, new DelayedAnimation(120L));
		}
	}

	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// The keyboard is hidden before the activity finishes.
			if (AppUtils.isKeyboardShown(this))
				AppUtils.hideKeyboardForBinder(this, oldPasswordEdit.hasFocus() ? oldPasswordEdit
						.getWindowToken() : newPasswordEdit.getWindowToken());
			finishAnim();
			break;
		case R.id.clearTextView1:
			oldPasswordEdit.setText("");
			break;
		case R.id.clearTextView2:
			newPasswordEdit.setText("");
			break;
		case R.id.save:
			submitNewPassword();
			break;
		}
	}

}
