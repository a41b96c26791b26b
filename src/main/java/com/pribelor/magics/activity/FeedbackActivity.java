/*
 * Lets the signed-in user type feedback and post it as JSON. A click on the send button checks the
 * text length, hides the keyboard, puts the access token and the text into a Gson-encoded body,
 * and posts it to the feedback service code with sendListener as the callback. The back button and
 * the back key both close the screen through finishAnim. Page analytics start on resume and end on
 * pause.
 */
package com.pribelor.magics.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.entity.UserInfoBean;
import com.dratatec.basic.BaseActivity;
import com.dratatec.basic.http.ContentTypes;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.http.HttpClient2;
import com.dratatec.basic.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class FeedbackActivity extends BaseActivity {

	/**
	 * Callback for the post in sendFeedback; it is built once with this activity and reused for
	 * every send.
	 */
	private HttpCallback sendListener = new FeedbackUploadTask(this);

	private void bindClickListeners() {
		setOnClickListener(R.id.sendBtn);
	}

	private void sendFeedback() {
		EditText feedback = (EditText)getView(R.id.feedback);
		CharSequence text = feedback.getText();
		// Every character counts toward the length, spaces included: 9 characters are rejected
		// with a short message, while 10 go on to be sent.
		if(text.length() < 10){
			showShort("内容不能少于10个字符！");
			return;
		}
		// The keyboard is hidden before posting, using the input's window token.
		if(AppUtils.isKeyboardShown(this)){
			AppUtils.hideKeyboardForBinder(this, feedback.getWindowToken());
		}
		UserInfoBean user = PribeLorApplication.getUser(this);
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("access_token", user.getAccessToken());
		data.put("suggestion", feedback.getText().toString());
		// The entity stays null if the body can't be encoded as UTF-8, and the check below then
		// shows a retry message instead of posting.
		StringEntity entity = null;
		try {
			entity = new StringEntity(AppUtils.getGson().toJson(data), "UTF-8");
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		if(entity == null){
			showShort("上传失败，请重试！");
			return;
		}
		// The JSON content type is set right before the post so that it matches the Gson body.
		ContentTypes.setContentType("application/json");
		HttpClient2.postEntity(ServiceCodes.getFeedbackCode(), this, sendListener, null, entity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		startClickSleepTime(1000);
		bindClickListeners();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is taken here; repeats from a held key go to the default
		// handling.
		if((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0){
			this.finishAnim();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/****************************Statics Start*****************************/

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
	
	/****************************Statics End*****************************/

	@Override
	protected void onViewClick(View v) {
		switch(v.getId()){
		case R.id.back:
			if(AppUtils.isKeyboardShown(this)){
				AppUtils.hideKeyboardForBinder(this, ((EditText)getView(R.id.feedback)).getWindowToken());
			}
			this.finishAnim();
			break;
		case R.id.sendBtn:
			sendFeedback();
			break;
		}
	}

}
