/*
 * Relays the result of an EMCallBack call to the activity's securityHandler: message 10 on success
 * and 11 on error. Each message carries requestId as a string, and progress updates are ignored.
 */
package com.pribelor.magics.activity;

import com.easemob.EMCallBack;

class InviteEmCallback implements EMCallBack{

	final InviteSinaFriendsActivity activity;
	
	private int requestId;
	
	InviteEmCallback(InviteSinaFriendsActivity activity, int requestId){
		this.activity = activity;
		this.requestId = requestId;
	}
	
	@Override
	public void onSuccess() {
		activity.securityHandler.sendMessage(activity.securityHandler.obtainMessage(10, requestId + ""));
	}

	@Override
	public void onError(int code, String message) {
		activity.securityHandler.sendMessage(activity.securityHandler.obtainMessage(11, requestId + ""));
	}

	@Override
	public void onProgress(int progress, String status) {
		
	}

}
