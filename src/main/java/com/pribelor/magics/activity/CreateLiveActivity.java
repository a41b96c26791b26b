/*
 * Creates a live channel from a name, then uploads an image post into it. onCreate reads the image
 * path, message text and text position from the intent. It then fills in the cached channel name
 * for the current user and locks the field. Tapping create sends the JSON create request through
 * createListener when channelId is empty. Otherwise it starts async task 5, which runs
 * uploadMessage; handleMessage with what 5 closes the screen when the result is "0" and offers a
 * retry for anything else. The methods shown here never assign channelId, receiverIds or
 * liveMessage; they are only read.
 */
package com.pribelor.magics.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.entity.LiveMessageBean;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.net.HttpUtil;
import com.pribelor.magics.utils.FileNameUtil;
import com.pribelor.magics.utils.StringUtils2;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.BaseActivity;
import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.http.ContentTypes;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.http.HttpClient2;
import com.dratatec.basic.prefs.SharedPrefsHelper;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CreateLiveActivity extends BaseActivity {
	
	private EditText nameInput;
	
	private String imagePath;
	private String messageText;
	private String textPosition;
	
	/**
	 * 直播组的channelId
	 */
	String channelId;
	String receiverIds;
	LiveMessageBean liveMessage; 
	
	/**
	 * Reads the cached LiveMessageBean under the current user's live cache key. If the bean has a
	 * channel name, that name is shown and the field is disabled so it cannot be edited. A JSON
	 * parse failure is logged and treated the same as having no cache.
	 */
	private void restoreChannelName(){
		setOnClickListener(R.id.create);
	    nameInput=(EditText) getView(R.id.name);
		String cacheJson=queryCache(MyLiveActivity.liveCacheKey(PribeLorApplication.getCurrentUser().getId()));
		if (!StringUtils.isEmpty(cacheJson)) {
			LiveMessageBean mLive=null;
			try {
				mLive = AppUtils.getGson().fromJson(cacheJson,LiveMessageBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(mLive !=null && mLive.getChannel_name() !=null){
				nameInput.setText(mLive.getChannel_name());
				nameInput.setEnabled(false);
			}
		}
	}
	
	private void submitCreate(){
		String name= nameInput.getText().toString();
		// Each check shows a toast and returns before any network work, so an empty or invalid
		// name sends nothing.
		if(name.length()<=0){
			showShort("直播名称不能为空！");
			return ;
		}
        if(!StringUtils2.isValidText(name)){
           showShort("直播名称不能含有特殊字符");
           return ;
        }
		if(AppUtils.isKeyboardShown(this))
			AppUtils.hideKeyboardForBinder(this, nameInput.getWindowToken());
		// The field is disabled before the request goes out, so the name cannot change while the
		// create call is pending.
		nameInput.setEnabled(false);
		
        // The content type is set before the request so the JSON body built below goes out with
        // that type.
        ContentTypes.setContentType("application/json");

		// The body is a flat JSON object of strings: privacy "0" and type "1" are fixed, and only
		// the name and access token vary.
		Map<String, String> params= new HashMap<String, String>();
		params.put("access_token", PribeLorApplication.getUser(this).getAccessToken());
		params.put("privacy","0");
		params.put("name", name);
		params.put("type","1");
		HttpClient2.requestByCode(ServiceCodes.getCreateLiveCode(), this,
				AppUtils.getGson().toJson(params),createListener);
		
	}

	HttpCallback createListener = new CreateLiveTask(this);
	
	private AsyncCallback asyncHandler = new CreateLiveAsyncListener(this);

	/**
	 * Runs inside async task 5 and posts the message fields plus the image as multipart part
	 * "image0". It returns "0" only when the response JSON has a non-empty source_pic_name. When
	 * that field is empty or absent it returns the raw response string, and it returns null on a
	 * null response or any exception. handleMessage treats every value but "0" as a failed upload.
	 * For example, {"source_pic_name":""} is returned unchanged and leads to the retry state.
	 */
	final String uploadMessage() {
		String responseStr = null;
		try {
			Map<String, String> params = new HashMap<String, String>();
			UserInfoBean userBean = PribeLorApplication.getUser(PribeLorApplication.getInstance());
			params.put("msg_type", "1");
			params.put("msg_text", messageText);
			params.put("text_position", textPosition);
			params.put("channel_id", channelId);
			params.put("access_token", userBean.getAccessToken());
			// Only one trailing comma is removed, e.g. "12,34," becomes "12,34".
			if (receiverIds != null && receiverIds.endsWith(","))
				receiverIds = receiverIds.substring(0, receiverIds.length() - 1);
			params.put("receiver_id", receiverIds);
			Map<String, File> fileMap = new HashMap<String, File>();
			// size[0] and size[1] are sent as the image's width and height; imagePath comes from
			// the intent and is used without a null check.
			int[] size = BitmapUtils.getImageSize(imagePath);
			fileMap.put("image0", new File(imagePath));
			params.put("client_platform", "0");
			params.put("image0_width", size[0] + "");
			params.put("image0_height", size[1] + "");
			responseStr = HttpUtil.postMultipart(HttpUtil.messagePictureUrl, params, fileMap, "POST");
			//返回结果为空，上传失败，没有sourceUrl生成
			if (responseStr != null) {
				JSONObject responseJson = new JSONObject(responseStr);
			    //服务器生成的图片名称
				String sourceUrl=responseJson.optString("source_pic_name");
				if(!StringUtils.isEmpty(sourceUrl)) {
					// Links the local file to the server image URL built from the returned picture
					// name.
					FileNameUtil.cacheFileForUrl(ServiceCodes.getServiceImageUrl(sourceUrl), imagePath);
					//更新缓存对象LiveMessageBean
					if(liveMessage!=null) {
						liveMessage.setSource_pic_name(sourceUrl);
						// The updated bean is written under the same key that restoreChannelName
						// reads, so the cache now carries source_pic_name.
						SharedPrefsHelper prefsHelper = new SharedPrefsHelper(this);
						prefsHelper.putString("client_info_cache_file",
								MyLiveActivity.liveCacheKey(PribeLorApplication.getCurrentUser().getId()),
								AppUtils.getGson().toJson(liveMessage));
						PribeLorApplication.cacheBool=true;
					}
					responseStr ="0";
				}
		    }
			return responseStr;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void handleMessage(int what, Object result) {
		// what 5 matches startAsyncTask(5). The THIS_ACTIVITY_STATE check skips the UI updates
		// when it is false, but super.handleMessage still runs for every message.
		if(what==5 && THIS_ACTIVITY_STATE){
			getView(R.id.maskBar).setVisibility(View.GONE);
			getView(R.id.progressBar1).setVisibility(View.GONE);
			if ("0".equals(result)){
				showShort("创建成功");
			    finishAnim();
			}else {
				// channelId stays set, so the next tap on the relabelled button only repeats the
				// upload and does not create the channel again.
				setText(R.id.create, "重试");
				showShort("直播创建成功，帖子发送失败，请重新上传！");
			}
		}
		super.handleMessage(what, result);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_live);
		imagePath=getIntentToString("path");
		messageText=getIntentToString("text");
		textPosition=getIntentToString("textPosition");
		setAsynchronous(asyncHandler);
		startClickSleepTime(800);
		restoreChannelName();
	}

	@Override
	protected void onDestroy() {
		if(AppUtils.isKeyboardShown(this))
			AppUtils.hideKeyboardForBinder(this, nameInput.getWindowToken());
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsumed = false;
		// A repeat count of 0 means a held back key finishes the screen only once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finishAnim(R.anim.camera_finish_anim_in,R.anim.scale_out_anim);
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
			finishAnim(R.anim.camera_finish_anim_in,R.anim.scale_out_anim);
			break;
		case R.id.create:
			//如果channelId存在,执行上传，否则执行submitCreate()
			if(StringUtils.isEmpty(channelId))
		    	submitCreate();
		    else {
		    	// The mask and progress bar shown here are hidden again in handleMessage when task
		    	// 5 reports back.
		    	getView(R.id.maskBar).setVisibility(View.VISIBLE);
				getView(R.id.progressBar1).setVisibility(View.VISIBLE);
				startAsyncTask(5);
		    }
			break;
		}
	}

}
