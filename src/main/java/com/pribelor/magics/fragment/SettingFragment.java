/*
 * Drives a settings screen: onCreateView reads a stored notification flag, prepares on/off switch
 * images, then setupView finds the rows and setupListener sends every row's click to onClick.
 * onClick opens other activities, flips and commits the flag, clears an image directory, or logs
 * in or out. Cache clearing runs on a new thread that reports back through mHandler: message 0
 * shows a progress dialog, message 1 dismisses it and shows a toast. onResume and onPause report
 * page start and end to the analytics agent.
 */
package com.pribelor.magics.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelor.magics.R;
import com.pribelor.magics.activity.AboutHatuActivity;
import com.pribelor.magics.activity.LoginActivity;
import com.pribelor.magics.activity.SetTagActivity;
import com.pribelor.magics.dialog.DialogLogin;
import com.pribelor.magics.dialog.DialogUpload;
import com.pribelor.magics.model.UserModel;
import com.pribelor.magics.utils.FileManager;
import com.easemob.chat.EMChatManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import java.io.File;

/**
 * Suppresses the lint check named ValidFragment; the class declares no constructor, so only the
 * implicit public no-arg one exists.
 */
@SuppressLint("ValidFragment")
public class SettingFragment extends Fragment implements View.OnClickListener {
	
	private View mView;
	private SharedPreferences.Editor mEditor;
	
	private static final String PREF_RECEIPT_NOTIFICATION = "com.pribelor.magics.receipt_notification";
	/**
	 * Notification flag: 1 means on, any other value off; it is 1 when nothing is stored under the
	 * key.
	 */
	private int mSetNotification;
	
	/**
	 * Progress dialog for cache clearing, held in a field so the message that dismisses it reaches
	 * the dialog created by the show message.
	 */
	private DialogUpload mDup;

	/**
	 * Bounds for both images are set in onCreateView, because setCompoundDrawables uses whatever
	 * bounds each drawable already has.
	 */
	private Drawable mDrawableOn;
	private Drawable mDrawableOff;
	
	private TextView mTVAbout;
	private TextView mTVFeedback;
	private TextView mTVLoginLogout;
	private TextView mTVTags;
	private TextView mTVClearCacheImage;
	private TextView mTvNotification;
	
	/**
	 * No-arg Handler, bound to the looper of the thread that constructs the fragment; the cache
	 * worker sends its progress messages here.
	 */
	private Handler mHandler = new SettingHandler();
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.view_setting, null);
		// Read before setupView, which picks the switch image from this value.
		mSetNotification = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(PREF_RECEIPT_NOTIFICATION, 1);
		mEditor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
		mDrawableOn = getResources().getDrawable(R.drawable.setting_share_on);
		mDrawableOff = getResources().getDrawable(R.drawable.setting_share_off);
		
		mDrawableOn.setBounds(0, 0, mDrawableOn.getIntrinsicWidth(), mDrawableOn.getIntrinsicHeight());
		mDrawableOff.setBounds(0, 0, mDrawableOff.getIntrinsicWidth(), mDrawableOff.getIntrinsicHeight());
		
		// setupView must run first, because setupListener uses the TextView fields it assigns.
		setupView();
		setupListener();
		return mView;
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName()); 
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	

	private void setupListener() {
		mTVAbout.setOnClickListener(this);
		mTVFeedback.setOnClickListener(this);
		mTVLoginLogout.setOnClickListener(this);
		mTVTags.setOnClickListener(this);
		mTVClearCacheImage.setOnClickListener(this);
		mTvNotification.setOnClickListener(this);
	}

	private void setupView() {
		mTVAbout = (TextView) mView.findViewById(R.id.tvAbout);
		mTVFeedback = (TextView) mView.findViewById(R.id.tvFeedback);
		mTVLoginLogout = (TextView) mView.findViewById(R.id.tvLoginLogout);
		mTVTags = (TextView) mView.findViewById(R.id.tvTags);
		mTVClearCacheImage = (TextView) mView.findViewById(R.id.tvClearCacheImage);
		mTvNotification = (TextView) mView.findViewById(R.id.tvNotification);
		// Only a value of exactly 1 shows the on image.
		if (mSetNotification == 1) {
			mTvNotification.setCompoundDrawables(null, null, mDrawableOn, null);
		} else {
			mTvNotification.setCompoundDrawables(null, null, mDrawableOff, null);
		}
		// The label reflects login state at creation; onClick changes it after a logout or a
		// successful login.
		if (UserModel.isLogin(getActivity())) {
			mTVLoginLogout.setText(R.string.logout_text);
		} else {
			mTVLoginLogout.setText(R.string.login_text);
		}
	}

	/**
	 * Compares the clicked view's id with each row in turn; a view that matches none does nothing.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == mTVAbout.getId()) {
			Intent intent = new Intent(getActivity(), AboutHatuActivity.class);
			startActivity(intent);
		} else if (v.getId() == mTVFeedback.getId()) {
			FeedbackAgent agent = new FeedbackAgent(getActivity());  
			agent.startFeedbackActivity();  	
		} else if (v.getId() == mTvNotification.getId()) {
			// Flips between 1 and 0 and commits at once, so the next onCreateView reads the new
			// value; any stored value other than 1 becomes 1.
			if(mSetNotification == 1) {
				mSetNotification = 0;
				mEditor.putInt(PREF_RECEIPT_NOTIFICATION, mSetNotification);
				mEditor.commit();
				mTvNotification.setCompoundDrawables(null, null, mDrawableOff, null);
			} else {
				mSetNotification = 1;
				mEditor.putInt(PREF_RECEIPT_NOTIFICATION, mSetNotification);
				mEditor.commit();
				mTvNotification.setCompoundDrawables(null, null, mDrawableOn, null);
			}
		} else if(v.getId() == mTVClearCacheImage.getId()) {
			// Message 0 is sent before any deletion, and the 500 ms pause keeps the dialog up
			// about that long even when deletion is quick. If the sleep is interrupted, the stack
			// trace is printed and deletion still goes ahead.
			new Thread(new Runnable() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(0);
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					String filePath = "/mnt/sdcard/pribelor/images";
					File fileImages = new File(filePath);
					FileManager.delDirectory(fileImages);
					// Sent once delDirectory returns, so the handler can close the dialog.
					mHandler.sendEmptyMessage(1);
				}
			}).start();
		} else if (v.getId() == mTVTags.getId()) {
			Intent intent = new Intent(getActivity(), SetTagActivity.class);
			startActivity(intent);
		} else if (v.getId() == mTVLoginLogout.getId()) {
			// Logout clears the stored login and the chat session, starts LoginActivity with exit
			// set to true, then finishes the host activity.
			if (UserModel.isLogin(getActivity())) {
				UserModel.exitLogin(getActivity());
				mTVLoginLogout.setText(R.string.login_text);
				Toast.makeText(getActivity(), getResources().getString(R.string.logout_success), 1000).show();
				EMChatManager.getInstance().logout();
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("exit", true);
				startActivity(intent);
				getActivity().finish();
			} else {
				new DialogLogin(getActivity(), new DialogLogin.LoginCallBack() {
					@Override
					public void loginCallBack(int what) {
						// result codes 5 and 1 mean the user is now logged in
						if (what == 5 || what == 1) {
							mTVLoginLogout.setText(R.string.logout_text);	
						}		
					}	
				});
			}
		} 
	}
	
	
	/**
	 * Handles the cache worker's two messages and ignores any other what value. Each message 0
	 * replaces mDup with a new dialog that a touch outside cannot cancel.
	 */
	class SettingHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				mDup = new DialogUpload(getActivity(), R.string.clear_cache_load);
				mDup.setCanceledOnTouchOutside(false);
				mDup.show();
			} else if (msg.what == 1) {
				// With no dialog showing, message 1 does nothing, not even the toast.
				if(mDup != null && mDup.isShowing()) {
					mDup.dismiss();
					Toast.makeText(mDup.getContext(), R.string.clear_cache_success, 1000).show();
				}
			}
		}
		
	}
	
}
