package com.pribelor.magics.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.pribelor.magics.activity.LoadingActivity;
import com.dratatec.basic.prefs.SharedPrefsHelper;
import com.dratatec.basic.util.Logger;

import java.util.Set;

/**
 * 
 *自定义接受器
 */
public class MyReceive extends BroadcastReceiver {
	public static String flag = "";
	public static int count = 0;
	public static int like=0,comment=0;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Set<String> categories = intent.getCategories();
		if(categories == null || bundle == null)
			return;
		for (String category : categories) {	
			Logger.e("str = " + category);
		}

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Logger.e("[MyReceiver] 接收Registration Id : " + regId);
			
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Logger.e("[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Logger.e("[MyReceiver] 接收到推送下来的通知");
			//1.获取api中获取notifactionId,并打印
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Logger.e("[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
			count+=1;
			Logger.e("[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
			//2.记录新消息并广播未读状态
			processCustomMessage(context, bundle);
			
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Logger.e("[MyReceiver] 用户点击打开了通知");
			
			//打开自定义的Activity
			Intent launchIntent = new Intent(context, LoadingActivity.class);
			launchIntent.putExtra("flag", "message");
			flag = "message";
			launchIntent.putExtras(bundle);
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launchIntent);
			Logger.e("执行完毕");
			
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Logger.e("[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}
			else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
				if(bundle.getString(key).contains("喜欢"))
					like+=1;
				if(bundle.getString(key).contains("评论"))
					++comment;

			}
		}

		return sb.toString();
	}

	//记录新消息标记并发送未读数广播
	private void processCustomMessage(Context context, Bundle bundle) {
		String received = bundle.getString(JPushInterface.ACTION_MESSAGE_RECEIVED);
		String status = bundle.getString(JPushInterface.EXTRA_STATUS);
		String alert = bundle.getString(JPushInterface.EXTRA_ALERT);
		bundle.getString(JPushInterface.EXTRA_MESSAGE);
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		SharedPrefsHelper sp = new SharedPrefsHelper(context);
		sp.put("client_info_cache_file", "new_message_number","1");
		context.sendBroadcast(new Intent(":show_unread_number_state"));
		Logger.e("message1 = " + received+",---message2 = " + status+",---message3 = " + alert+",----extras = " + extras);
	}
}
