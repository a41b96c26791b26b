/*
 * Shows a full-width invite chooser and shares an invitation through ShareSDK to QQ, Wechat or
 * WechatMoments, or opens InviteActivity for Sina Weibo. The constructor starts a thread that
 * writes the launcher icon as a PNG and stores its path in the static TEST_IMAGE. It then builds
 * and shows the chooser at once, without waiting for that thread. ShareSDK reports results through
 * the PlatformActionListener methods, which wrap them in Messages for WXHandler.
 */
package com.pribelor.magics.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.pribelor.magics.R;
import com.pribelor.magics.activity.InviteActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class DialogInvite implements View.OnClickListener, PlatformActionListener {
	private static final String FILE_NAME = "/pribelor_ic_launcher.png";
	/**
	 * Set by initImagePath on the worker thread and read by getQQShareParams as the image path;
	 * null when writing the icon failed.
	 */
	public static String TEST_IMAGE;
	/**
	 * Built when this object is constructed, so result messages are handled on that thread's
	 * looper rather than the thread of the SDK callback.
	 */
	private Handler handler = new WXHandler();

	private Context mContext;

	public DialogInvite(Context context) {
		mContext = context;
		new Thread(){
			@Override
			public void run() {
				 initImagePath();
			}
		}.start();
		popupOthers();
	}

	private void popupOthers() {
		Dialog dlg = new Dialog(mContext);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View dlgView = View.inflate(mContext, R.layout.dialog_invite, null);
		View tvCancel = dlgView.findViewById(R.id.tvCancel);
		// Each option carries the chooser dialog as its tag, so onClick can dismiss it without
		// keeping a field.
		tvCancel.setTag(dlg);
		tvCancel.setOnClickListener(this);
		View tvQQ = dlgView.findViewById(R.id.tvQQ);
		tvQQ.setTag(dlg);
		tvQQ.setOnClickListener(this);
		View tvWechat = dlgView.findViewById(R.id.tvWechat);
		tvWechat.setTag(dlg);
		tvWechat.setOnClickListener(this);
		View tvWechatmoments = dlgView.findViewById(R.id.tvWechatmoments);
		tvWechatmoments.setTag(dlg);
		tvWechatmoments.setOnClickListener(this);
		View tvSinaWeiBo = dlgView.findViewById(R.id.tvSinaWeiBo);
		tvSinaWeiBo.setTag(dlg);
		tvSinaWeiBo.setOnClickListener(this);
		dlg.show();
		// The window spans the full width and is as tall as its content.
		dlg.getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		dlg.setContentView(dlgView);
	}

	@Override
	public void onClick(View v) {
		// The SDK is initialized on every tap, before any platform is looked up.
		ShareSDK.initSDK(mContext);
		Dialog dlg = (Dialog) v.getTag();
		if (dlg.isShowing()) {
			dlg.dismiss();
		}
		Platform plat = null;
		Platform.ShareParams sp = null;
		switch (v.getId()) {
		case R.id.tvQQ: {
			plat = ShareSDK.getPlatform(mContext, "QQ");
			sp = getQQShareParams();
			plat.setPlatformActionListener(this);
			plat.share(sp);
		}
			break;
		case R.id.tvWechat: {
			plat = ShareSDK.getPlatform(mContext, "Wechat");
			plat.setPlatformActionListener(this);
			plat.share(sp);
		}
			break;
		case R.id.tvWechatmoments: {

			plat = ShareSDK.getPlatform(mContext, "WechatMoments");
			plat.setPlatformActionListener(this);
			plat.share(sp);
		}
			break;
		case R.id.tvSinaWeiBo: {
			// The Sina Weibo option bypasses ShareSDK and starts InviteActivity with the extra
			// "platform" set to "sinaWeiBo".
			Intent intent = new Intent(mContext, InviteActivity.class);
			intent.putExtra("platform", "sinaWeiBo");
			mContext.startActivity(intent);
		}
			break;
		default:
			break;
		}

	}

	private Platform.ShareParams getQQShareParams() {
		QQ.ShareParams sp = new QQ.ShareParams();

		sp.title = mContext.getString(R.string.invite_title);
		sp.text = mContext.getString(R.string.invite_content);
		sp.titleUrl = "http://a.myapp.com/o/simple.jsp?pkgname=com.pribelor.magics&g_f=991653";
		 sp.imagePath = TEST_IMAGE;
		return sp;
	}

	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		// arg1 holds the result code (1 complete, 2 error, 3 cancel), arg2 the action, and obj the
		// Platform, or the Throwable for errors.
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		handler.sendMessage(msg);
	}

	@Override
	public void onCancel(Platform plat, int action) {
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = plat;
		handler.sendMessage(msg);
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		t.printStackTrace();

		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = t;
		handler.sendMessage(msg);
	}

	/**
	 * Maps a Platform action constant to its constant name, and any other value to "UNKNOWN".
	 */
	public static String actionToString(int action) {
		String s;
		switch (action) {
		case Platform.ACTION_AUTHORIZING: {
			s = "ACTION_AUTHORIZING";
		}
			break;
		case Platform.ACTION_GETTING_FRIEND_LIST: {
			s = "ACTION_GETTING_FRIEND_LIST";
		}
			break;
		case Platform.ACTION_FOLLOWING_USER: {
			s = "ACTION_FOLLOWING_USER";
		}
			break;
		case Platform.ACTION_SENDING_DIRECT_MESSAGE: {
			s = "ACTION_SENDING_DIRECT_MESSAGE";
		}
			break;
		case Platform.ACTION_TIMELINE: {
			s = "ACTION_TIMELINE";
		}
			break;
		case Platform.ACTION_USER_INFOR: {
			s = "ACTION_USER_INFOR";
		}
			break;
		case Platform.ACTION_SHARE: {
			s = "ACTION_SHARE";
		}
			break;
		default: {
			s = "UNKNOWN";
		}
		}
		return s;
	}

 class WXHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			String text = DialogInvite.actionToString(msg.arg2);
			String s;
			// Errors are told apart by the simple class name of the Throwable in obj: both Wechat
			// exception names pick the client-unavailable string, and every other error picks the
			// share-failed string.
			switch (msg.arg1) {
			case 1: {
				// 成功
				Platform plat = (Platform) msg.obj;
				s = plat.getName() + " completed at " + text;
			}
				break;
			case 2: {
				if ("WechatClientNotExistException".equals(msg.obj.getClass()
						.getSimpleName())) {
					mContext.getResources().getString(
							R.string.wechat_client_inavailable);
				} else if ("WechatTimelineNotSupportedException"
						.equals(msg.obj.getClass().getSimpleName())) {
					mContext.getString(R.string.wechat_client_inavailable);
				} else {
					mContext.getString(R.string.share_failed);
				}
			}
				break;
			case 3: {
				// 取消
				Platform plat = (Platform) msg.obj;
				s = plat.getName() + " canceled at " + text;
			}
				break;
			}
		}
	}
 
 private void initImagePath() {
			try {
				// External storage is used only when it is mounted and its root exists; otherwise
				// the path falls back to the application's files directory, which requires
				// mContext to be an Activity.
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
						&& Environment.getExternalStorageDirectory().exists()) {
					TEST_IMAGE = Environment.getExternalStorageDirectory().getAbsolutePath()
							+ FILE_NAME;
				} else {
					TEST_IMAGE = ((Activity)mContext).getApplication().getFilesDir().getAbsolutePath()
							+ FILE_NAME;
				}
				File file = new File(TEST_IMAGE);
				// An existing file is reused as it is, so the icon is written only when nothing is
				// at that path yet.
				if (!file.exists()) {
					file.createNewFile();
					Bitmap pic = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
					FileOutputStream fos = new FileOutputStream(file);
					// PNG is lossless, so the quality value 100 does not change the output.
					pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
					fos.close();
				}
			} catch(Throwable t) {
				t.printStackTrace();
				TEST_IMAGE = null;
			}
		}
}
