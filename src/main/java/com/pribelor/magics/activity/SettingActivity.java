/*
 * Settings screen offering about, feedback, a notification switch kept in default
 * SharedPreferences, image cache clearing, tag editing, and login or logout. onCreate reads the
 * switch value (default 1, shown as on) and prepares both indicator drawables before setupView, so
 * the icon matches the stored state. Cache clearing runs on a worker thread and reports through
 * SettingHandler messages 0 and 1. Every click is passed to BasicActivity.onClick before being
 * handled here.
 */
package com.pribelor.magics.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelor.magics.R;
import com.pribelor.magics.dialog.DialogLogin;
import com.pribelor.magics.dialog.DialogUpload;
import com.pribelor.magics.model.UserModel;
import com.pribelor.magics.utils.FileManager;
import com.pribelor.magics.utils.Utils;
import com.easemob.chat.EMChatManager;
import com.dratatec.basic.BasicActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends BasicActivity{
    private TextView mTVAbout,mTVFeedback,mTVLoginLogout,mTVTags,mTVClearCacheImage,mTvNotification;
    /**
     * The preference stores 1 for on and 0 for off; setupView treats any value other than 1 as
     * off.
     */
    private static final String PREF_RECEIPT_NOTIFICATION = "com.pribelor.magics.receipt_notification";
    private SharedPreferences.Editor mEditor;
    private int mSetNotification;
    private Drawable mDrawableOn,mDrawableOff;
    private DialogUpload mDup;
    private Handler mHandler = new SettingHandler();
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_setting);
        mSetNotification = PreferenceManager.getDefaultSharedPreferences(this).getInt(PREF_RECEIPT_NOTIFICATION, 1);
        // A single editor is reused for every toggle, and each commit writes synchronously.
        mEditor = PreferenceManager.getDefaultSharedPreferences(SettingActivity.this).edit();
        
        mDrawableOn = getResources().getDrawable(R.drawable.setting_share_on);  
        mDrawableOff = getResources().getDrawable(R.drawable.setting_share_off);  
        // setCompoundDrawables draws using the drawable's own bounds, so without these calls the
        // icons would have zero size.
        mDrawableOn.setBounds(0, 0, mDrawableOn.getIntrinsicWidth(), mDrawableOn.getIntrinsicHeight());  
        mDrawableOff.setBounds(0, 0, mDrawableOff.getIntrinsicWidth(), mDrawableOff.getIntrinsicHeight());  
        
        setupView();
        setupListener();
    }
    
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }
    
    public void onDestroy() {
        super.onDestroy();
    }
    
    private void setupListener(){
        mTVAbout.setOnClickListener(this);
        mTVFeedback.setOnClickListener(this);
        mTVLoginLogout.setOnClickListener(this);
        mTVTags.setOnClickListener(this);
        mTVClearCacheImage.setOnClickListener(this);
        mTvNotification.setOnClickListener(this);
    }
    
    private void setupView(){
        mTVAbout = (TextView) findViewById(R.id.tvAbout);
        mTVFeedback = (TextView) findViewById(R.id.tvFeedback);
        mTVLoginLogout = (TextView) findViewById(R.id.tvLoginLogout);
        mTVTags = (TextView) findViewById(R.id.tvTags);
        mTVClearCacheImage = (TextView) findViewById(R.id.tvClearCacheImage);
        mTvNotification = (TextView) findViewById(R.id.tvNotification);
        
        if(mSetNotification == 1){
            mTvNotification.setCompoundDrawables(null, null, mDrawableOn, null);
        }else {
            mTvNotification.setCompoundDrawables(null, null, mDrawableOff, null);
        }
        if(UserModel.isLogin(SettingActivity.this)) {
            mTVLoginLogout.setText(R.string.logout_text);
        }else {
            mTVLoginLogout.setText(R.string.login_text);
        }
    }
    
    /**
     * A first back press runs finishAnim and consumes the event. Repeats from a held key, and all
     * other keys, go to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        boolean bool = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)){  
            finishAnim();  
            bool = true;
        }else  
            bool = super.onKeyDown(keyCode, event);  
        return bool;
    }
    
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == mTVAbout.getId()){
            Intent intent = new Intent(SettingActivity.this,AboutHatuActivity.class);
            startActivity(intent);
        }else if(v.getId() == mTVFeedback.getId()){
            FeedbackAgent agent = new FeedbackAgent(this);
            agent.startFeedbackActivity();
        }else if(v.getId() == mTvNotification.getId()){
            // Flips between 1 and 0, persists the new value at once, and swaps the icon so it
            // matches.
            if(mSetNotification==1){
                mSetNotification=0;
                mEditor.putInt(PREF_RECEIPT_NOTIFICATION, mSetNotification);
                mEditor.commit();
                mTvNotification.setCompoundDrawables(null, null, mDrawableOff, null);
            }else {
                mSetNotification=1;
                mEditor.putInt(PREF_RECEIPT_NOTIFICATION, mSetNotification);
                mEditor.commit();
                mTvNotification.setCompoundDrawables(null, null, mDrawableOn, null);
            }
        }else if(v.getId() == mTVClearCacheImage.getId()){
            new Thread(new Runnable() {
                // Message 0 is posted before the 500 ms pause, giving the main thread time to show
                // the dialog before deletion starts. Message 1 follows after delDirectory returns.
                public void run() {
                    mHandler.sendEmptyMessage(0);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    String path = Utils.IMAGE_CACHE_DIR;
                    File file=new File(path);
                    FileManager.delDirectory(file);
                    mHandler.sendEmptyMessage(1);
                }
            }).start();
        }else if(v.getId() == mTVTags.getId()){
        	Intent intent = new Intent(SettingActivity.this,SetTagActivity.class);
        	startActivity(intent);
        }else if(v.getId() == mTVLoginLogout.getId()){
            // Logging out clears the user's login, switches the label, logs out of the chat
            // service, and opens LoginActivity with an "exit" flag before closing this screen.
            if(UserModel.isLogin(SettingActivity.this)) {
                UserModel.exitLogin(SettingActivity.this);
                mTVLoginLogout.setText(R.string.login_text);
                Toast.makeText(SettingActivity.this, getResources().getString(R.string.logout_success), 1000).show();
                EMChatManager.getInstance().logout();
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("exit", true);
                intent(LoginActivity.class, map);
                finish();
            }else {
                // The label only switches to logout when the dialog reports code 5 or 1; any other
                // code leaves it unchanged.
                new DialogLogin(SettingActivity.this, new DialogLogin.LoginCallBack() {
                    
                    @Override
                    public void loginCallBack(int what) {
                     if(what == 5 || what == 1) 
                         mTVLoginLogout.setText(R.string.logout_text);
                    }
                });
            }
        }
    }
    
    
    
    /**
     * Code 0 opens the clearing dialog. Code 1 dismisses it and shows the success toast, but only
     * if it is still showing, so no toast appears once the dialog is already gone.
     */
    class SettingHandler extends Handler{
        public void handleMessage(Message msg) {
            if(msg.what == 0) {
                mDup = new DialogUpload(SettingActivity.this, R.string.clear_cache_load);
                mDup.setCanceledOnTouchOutside(false);
                mDup.show();
            }else if(msg.what == 1) {
                if(mDup!= null && mDup.isShowing()) {
                    mDup.dismiss();
                    Toast.makeText(SettingActivity.this, getResources().getString(R.string.clear_cache_success), 1000).show();
                }
            }
        }
        
    }
}
