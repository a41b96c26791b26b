/*
 * Lazily creates one shared IWXAPI from the application context, registers the app, and returns
 * that instance afterwards.
 */
package com.pribelor.magics.wxapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXHelper {

	private static final String TAG = "WXHelper";

	private static IWXAPI sApi = null;

	public static IWXAPI getWXAPI(Context context) {
		if (null == sApi) {
			if (context == null) {
				return null;
			}
			sApi = WXAPIFactory.createWXAPI(context.getApplicationContext(),
					"YOUR_WX_APP_ID", true);
			// 将该app注册到微信
			if (!sApi.registerApp("YOUR_WX_APP_ID")) {
				// A failed registration is only logged; the instance is still kept.
				Log.e(TAG, "register wxapi fail");
			}
		}
		return sApi;
	}
}
