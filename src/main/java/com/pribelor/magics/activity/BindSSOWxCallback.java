/*
 * Receives the JSON result from WXEntryActivity and forwards its "openid" to BindSSOActivity's
 * securityHandler as message 3; optString yields an empty string when the key is missing.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.wxapi.WXEntryActivity;

import org.json.JSONObject;

class BindSSOWxCallback implements WXEntryActivity.WxBack {

	final BindSSOActivity activity;

	BindSSOWxCallback(BindSSOActivity activity) {
		this.activity = activity;
	}

	@Override
	public void back(JSONObject json) {
		this.activity.securityHandler.sendMessage(this.activity.securityHandler
				.obtainMessage(3,
						json.optString("openid")));
	}
}
