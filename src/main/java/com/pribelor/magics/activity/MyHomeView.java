/*
 * Panel for the user's own page. setIntent binds the item click ids, finds the privacy dialog and
 * its radio group, then shows the name, account and round avatar. Choosing a privacy option posts
 * it through SaveRegionCallback, which stores it locally when the response arrives.
 * showCircleRegionDialog reads that stored value to preselect a button, and suppressCheckChange
 * keeps that preselection from being posted back.
 */
package com.pribelor.magics.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.Constant;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.panel.BasePanel;
import com.pribelor.magics.utils.FileNameUtil;
import com.pribelor.magics.view.StandardDialog;
import com.dratatec.basic.dialog.DialogUtil;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.http.HttpClient2;
import com.dratatec.basic.intent.IntentUtil;
import com.dratatec.basic.prefs.SharedPrefsHelper;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 我的 
 */
public class MyHomeView extends BasePanel implements RadioGroup.OnCheckedChangeListener{
	
	/**
	 * Created in setIntent and used by refreshUserInfo, so setIntent must run before any avatar
	 * refresh.
	 */
	private ImageLoader imageLoader;
	
	//我的发现权限对话框
	private StandardDialog circleRegionDialog;
	private RadioGroup regionGroup;
	/**
	 * Set just before a programmatic check, so that the next onCheckedChanged call only clears it
	 * instead of posting a save.
	 */
	private boolean suppressCheckChange;
	/**
	 * Last chosen privacy value, "0", "1" or "-1". It is static so that SaveRegionCallback can
	 * read it when the response arrives.
	 */
	static String momentPrivacy;

	public MyHomeView(Activity act, Handler handler, ViewGroup parentView, android.view.View.OnClickListener clickListener){
		super(act, handler, parentView, R.layout.layout_home_my, clickListener);
	}

	@Override
	public void setIntent(Intent intent) {
		super.setIntent(intent);
		
		bindClickById(R.id.myCircleBtn);
		bindClickById(R.id.editBtn);
		bindClickById(R.id.buildSSO);
		bindClickById(R.id.feedbackBtn);
		bindClickById(R.id.aboutMagicsBtn);
		bindClickById(R.id.editPassword);
		bindClickById(R.id.myCircleRegion);
		bindClickById(R.id.myBlacklist);
		bindClickById(R.id.logout);
		
		circleRegionDialog = (StandardDialog) findView(R.id.circleRegionDialog);
		circleRegionDialog.setAnimationType(2);
		// The dialog's first child must be the RadioGroup, or this cast fails.
		regionGroup = (RadioGroup) circleRegionDialog.getChildAt(0);
		regionGroup.setOnCheckedChangeListener(this);
		
		imageLoader = new ImageLoader(activity, 1);
		
		refreshUserInfo();
	}
	
	/**
	 * 刷新当前用户信息
	 */
	private void refreshUserInfo(){
		//我的资料
		UserInfoBean user = PribeLorApplication.getUser(activity);
		((TextView)findView(R.id.username)).setText(user.getUserName());
		((TextView)findView(R.id.accountNumber)).setText("哈图账号："+user.getHuId());
		ImageView headIcon = (ImageView) findView(R.id.headImage);
		int size = activity.getResources().getDimensionPixelSize(R.dimen.home_my_head_view_size);
		// The cache key is the icon's file name plus "_head", the bare file name is passed as the
		// directory argument, and the width is the head view's pixel size.
		String cacheKey = FileNameUtil.getFileName(user.getUserIcon());
		imageLoader.load(new AvatarLoadTask(this, cacheKey + "_head", user.getUserIcon(), headIcon, cacheKey, 0).setWidth(size));
	}
	
	@Override
	public void onData(String data) {
		// Only this exact data string reloads the name, account and avatar; any other string is
		// ignored.
		if("MESSAGE:USER_INFO_UPDATE_SUCCESS_ACTION".equals(data)){
			refreshUserInfo();
		}
	}

	@Override
	public boolean onViewClick(View v) {
		// Returns true only for myCircleBtn and aboutMagicsBtn. The other handled ids still start
		// their action but report the click as not consumed.
		boolean consumed = false;
		switch(v.getId()){		
		case R.id.myCircleBtn:
			consumed = true;
			IntentUtil.startActivity(activity, MyCircleActivity.class);
			break;
		case R.id.editBtn:
			IntentUtil.startActivity(activity, EditActivity.class);
			break;
		case R.id.buildSSO:
			IntentUtil.startActivity(activity, BindSSOActivity.class);
			break;
		case R.id.editPassword:
			IntentUtil.startActivity(activity, EditPasswordActivity.class);
			break;
		case R.id.myCircleRegion:
			showCircleRegionDialog();
			break;
		case R.id.myBlacklist:
		    IntentUtil.startActivity(activity, MyBlackListActivity.class);
            break;
		case R.id.aboutMagicsBtn:
			consumed = true;
			IntentUtil.startActivity(activity, AboutHatuActivity.class);
			break;
		case R.id.feedbackBtn:
			IntentUtil.startActivity(activity, FeedbackActivity.class);
			break;
		case R.id.logout:
			showLogoutConfirm();
			break;
		default:
			break;
		}
		return consumed;
	}
	
	/**
	 * 显示退出提示框
	 */
	private void showLogoutConfirm(){
		DialogUtil.showConfirm(activity, activity.getString(R.string.operation_tips_text), activity.getResources().getString(R.string.logout_hint), new LogoutCallback(this));
	}

	@Override
	public void clearIntent() {
		super.clearIntent();
	}
	
	//保存信息回调
	private HttpCallback saveCallback = new SaveRegionCallback(this);
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Example: the stored value is "-1" while region2 is checked, so showCircleRegionDialog
		// sets the flag and checks region3. This call then only clears the flag, and nothing is
		// posted.
		if(suppressCheckChange){
			suppressCheckChange = false;
		} else {
			Map<String , String> params = new HashMap<String , String>();
			//access_token=&moment_privacy=
			params.put("access_token", PribeLorApplication.getUser(activity).getAccessToken());
			
			// region1 maps to "0" and region3 to "-1"; any other id, such as region2, maps to "1".
			switch(checkedId){
			case R.id.region1:
				momentPrivacy = "0";
				break;
			case R.id.region3:
				momentPrivacy = "-1";
				break;
			default:
				momentPrivacy = "1";
				break;
			}
			params.put("moment_privacy", momentPrivacy);
			StringEntity entity = null;
			try {
				entity = new StringEntity(AppUtils.getGson().toJson(params), "UTF-8");
			} catch (java.nio.charset.UnsupportedCharsetException e) {
				e.printStackTrace();
			}
			// The dialog closes before the request is sent, whether or not encoding succeeded.
			circleRegionDialog.hide();
			if(null != entity) {
				HttpClient2.post(activity, ServiceCodes.getUserEditCode(), saveCallback, entity);
			} else {
				Toast.makeText(activity, "数据编码处理异常，请稍候重试！", Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	
	/**
	 * 显示哈图圈人的范围对话框
	 */
	private void showCircleRegionDialog(){
		String dieseaseDesLocal = new SharedPrefsHelper(activity)
				.getString("client_info_cache_file", 
						Constant.getCircleRegionLocalKey(PribeLorApplication.getCurrentUser().getId()));
		
		int checkedId = regionGroup.getCheckedRadioButtonId();
		// The stored value maps back to a button the same way onCheckedChanged maps buttons to
		// values. It defaults to region2 when nothing or any other value is stored.
		int measuredId = R.id.region2;
		if("0".equals(dieseaseDesLocal)){
			measuredId = R.id.region1;
		} else if("-1".equals(dieseaseDesLocal)){
			measuredId = R.id.region3;
		}
		// If the right button is already checked, no change event follows, so the flag stays
		// unset.
		if(measuredId != checkedId){
			suppressCheckChange = true;
			((RadioButton) regionGroup.findViewById(measuredId)).setChecked(true);
		}
		circleRegionDialog.show();
	}
}
