package com.pribelor.magics.activity;

import com.dratatec.basic.AsyncCallback;

class CreateLiveAsyncListener implements AsyncCallback {
	final CreateLiveActivity activity;
	
	CreateLiveAsyncListener(CreateLiveActivity paramCreateLiveActivity) {
		this.activity = paramCreateLiveActivity;
	}

	@Override
	public Object async(int index, Object obj) {
		// Only callback index 5 starts the upload; its result ("0" when sent) goes to
		// handleMessage 5.
		if(index == 5){
			return activity.uploadMessage();
		}
		return null;
	}
	
}
