/*
 * Lets the user pick at least four interest tags and saves them, either on the server or locally.
 * loadingContent fetches up to 120 tags on a worker thread; ChooseTagHandler builds one toggleable
 * TextView per tag and keeps the choices in mTagList. Confirming with the OK view joins the chosen
 * names into a comma string. A logged-in user's tags go to the server through commitTags, whose
 * reply the handler checks before saving them locally and opening MainActivity; a guest's tags are
 * saved locally at once. Worker threads and handler talk through codes 0 to 3 and share mContent.
 */
package com.pribelor.magics.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.common.TagsView;
import com.pribelor.magics.dialog.DialogUpload;
import com.pribelor.magics.model.TagModel;
import com.pribelor.magics.model.UserModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseTagActivity extends Activity implements View.OnClickListener {
	//返回的内容
	private String mContent;
    /**
     * OK control; it is shown only after the tag list has loaded and been parsed.
     */
    private RelativeLayout mRlOk;
    
    private DialogUpload dup;
    /**
     * Request parameters built in onClick and sent by commitTags.
     */
    private List<BasicNameValuePair> mTagParams;
    private String mTags;
	private Handler mHandler = new ChooseTagHandler();
	private LinearLayout mllTagView;
	private TagsView mTagsView;
	/**
	 * One map per loaded tag, with keys "id", "name" and "flag"; a tag view's view tag is its
	 * index here.
	 */
	private ArrayList<Map<String,Object>> mTagList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_choose_tag);
		setupView();
		setupListener();
		loadingContent();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Analytics page tracking is paired with onResume so each visible period is recorded.
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}
	
	 private void setupView(){
	    	mRlOk = (RelativeLayout)findViewById(R.id.rlOk);
	    	mllTagView = (LinearLayout)findViewById(R.id.llTagView);
	    	mTagsView= new TagsView(this);
	 }
	    
	 //提交标签
	 public void commitTags(){
		// Message 2 opens the committing dialog before the request; message 3 reports the result
		// held in mContent.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(2);
				try {
					// The request waits three seconds after the dialog appears.
					Thread.sleep(3000);
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The reply is stored in mContent for the handler to read after message 3.
				mContent = UserModel.update(mTagParams);
				mHandler.sendEmptyMessage(3);
			}
		}).start();
	}
	 
	 //加载标签
	 public void loadingContent(){
			new Thread(new Runnable() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(0);
					try {
						Thread.sleep(3000);
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Map<String,String> params = new HashMap<String,String>();
					// Asks for the first page of up to 120 tags with an empty tag filter.
					params.put("page", "1");
					params.put("tags", "");
					params.put("rows", "120");
					mContent = TagModel.getMasTags(params);
					mHandler.sendEmptyMessage(1);
				}
			}).start();
		}
	private void setupListener(){
		mRlOk.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == mRlOk.getId()){
			int count = mTagList.size();
			mTags = "";
			for(int i=0; i<count; i++){
				Map<String,Object> map = mTagList.get(i);
				// The flag is toggled by each tag view's listener and preset for a few names.
				boolean flag = (Boolean)map.get("flag");
				if(flag){
					mTags = mTags+","+map.get("name").toString();
				}
			}
            // mTags starts with a comma, so splitting gives one empty part first. With four tags
            // ",a,b,c,d" splits into 5 parts, and 5 - 1 = 4 passes; with none, "" splits into 1
            // part, and 0 is below 4.
            int length = mTags.split(",").length;
            
			if(length -1 < 4){
				Toast.makeText(this, getResources().getString(R.string.choose_with_less), Toast.LENGTH_SHORT).show();
			}else{
				String separator = ",";
				// The saved string has a comma on both ends, for example ",a,b,c,d,".
				mTags = mTags+separator;
				//判断是本地还是远程
				if(UserModel.isLogin(this)){
					JSONObject userInfo = ((PribeLorApplication)this.getApplication()).getUserInfo();
					mTagParams = new ArrayList<BasicNameValuePair>();
					try {
						// If the stored user info has no accessToken, the request is still sent
						// with only the tags.
						mTagParams.add(new BasicNameValuePair("accessToken", userInfo.getString("accessToken")));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mTagParams.add(new BasicNameValuePair("tags", mTags));
					commitTags();
				}else{
					TagModel.saveTag(ChooseTagActivity.this, mTags);
					Intent intent = new Intent(ChooseTagActivity.this,MainActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}
	}
	
	class ChooseTagHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0){
				dup = new DialogUpload(ChooseTagActivity.this,R.string.loading_str);
				dup.setCanceledOnTouchOutside(false);
				dup.show();
			}else if(msg.what==1){
				if(dup != null && dup.isShowing()){
					dup.dismiss();
				}
				
				// Success is detected by the substring "code":200 in the raw reply before it is
				// parsed; any other reply leaves the OK control hidden.
				if(mContent != null && mContent.indexOf("\"code\":200") != -1){
					
					try {
						JSONObject reply = new JSONObject(mContent);
						JSONArray jsonObjs = reply.getJSONArray("tags");
						mTagList = new ArrayList<Map<String,Object>>(); 
						//动态载入supertagsview
						int count = jsonObjs.length();
						
						for(int i=0;i<count;i++){
							JSONObject jsonObj = (JSONObject)jsonObjs.opt(i);
							jsonObj.optString("id");
							String name = jsonObj.optString("name");
							Map<String,Object> map = new HashMap<String,Object>();
							map.put("id", jsonObj.optString("id"));
							map.put("name", jsonObj.optString("name"));
							map.put("flag", false);
							mTagList.add(map);
							TextView tagView = new TextView(ChooseTagActivity.this);
							tagView.setText(name);
							tagView.setTextSize(16);
							tagView.setTextColor(0xff666666);
							tagView.setBackgroundResource(R.drawable.pribelor_btn_interest_picker_unselect);
							tagView.setOnClickListener(new android.view.View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The view tag holds the index into mTagList set below, which
									// links the view to its map.
									int tag = (Integer)v.getTag();
									Map<String,Object> map = mTagList.get(tag);
									boolean flag = (Boolean)map.get("flag");
									if(!flag){
										v.setBackgroundResource(R.drawable.pribelor_btn_interest_picker_select);
										((TextView)v).setTextColor(0xff8002ff);
										map.put("flag", true);
									}else{
										v.setBackgroundResource(R.drawable.pribelor_btn_interest_picker_unselect);
										((TextView)v).setTextColor(0xff666666);
										map.put("flag", false);
									}
								}
							});
							tagView.setTag(i);
							// These four names start selected, so the default choice already meets
							// the minimum of four.
							if(name.equals("自拍装扮") || name.equals("魔法科幻") || name.equals("卡通动漫") || name.equals("影视明星")){
								tagView.setBackgroundResource(R.drawable.pribelor_btn_interest_picker_select);
								tagView.setTextColor(0xff8002ff);
								map.put("flag", true);
							}
							mTagsView.addView(tagView);
						}
						mllTagView.addView(mTagsView);
						mRlOk.setVisibility(View.VISIBLE);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}else if(msg.what==2){
				dup = new DialogUpload(ChooseTagActivity.this,R.string.commint_str);
				dup.setCanceledOnTouchOutside(false);
				dup.show();
			}else if(msg.what==3){
				if(dup != null && dup.isShowing()){
					dup.dismiss();
				}
				// Tags are saved locally only after the server reports success; on failure the
				// user stays here and can retry.
				if(mContent != null && mContent.indexOf("\"code\":200") != -1){
					TagModel.saveTag(ChooseTagActivity.this, mTags);
					//进入首页
					if (dup!=null) {
						dup.dismiss();
					}
					Intent intent = new Intent(ChooseTagActivity.this,MainActivity.class);
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(ChooseTagActivity.this, getResources().getString(R.string.commit_failed), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
